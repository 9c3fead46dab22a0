package com.jalvitra.welreno_atk_3.phonecall.response

/**
 * Detail: 通话接口详情
 */
data class RConnect(
        val available:String,
        val coupon_money:String,//可抵用多少钱
        val call_id:String,//电话id
        val needRecharge:String//是否需要充值
)
