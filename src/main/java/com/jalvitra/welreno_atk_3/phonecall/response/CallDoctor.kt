package com.jalvitra.welreno_atk_3.phonecall.response

/**
 * Detail: 电话接口之咨询师列表响应
 */
data class CallDoctor(
        val listeners: MutableList<TellData>,
        val types: List<CallTag>
)
