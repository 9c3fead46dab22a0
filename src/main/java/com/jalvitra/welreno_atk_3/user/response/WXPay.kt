/*
 * Gson target for WeChat pay orders; option's fields keep the server's lowercase names, so Gson
 * maps them without annotations.
 */
package com.jalvitra.welreno_atk_3.user.response

/**
 * 微信支付下单结果，option 原样交给微信 SDK 的 PayReq
 */
data class WXPay(val option: WXOption) {
    data class WXOption(
            val appid: String,
            val partnerid: String,
            val prepayid: String,
            val noncestr: String,
            val timestamp: String,
            val sign: String
    )
}
