package com.jalvitra.welreno_atk_3.phonecall.response

/**
 * Detail: 通话类型标签
 */
data class CallTag(
        val type_name: String,
        val type_val: Int
)
