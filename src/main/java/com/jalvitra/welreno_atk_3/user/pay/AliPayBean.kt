package com.jalvitra.welreno_atk_3.user.pay

import com.jalvitra.welreno_atk_3.user.response.RRecharge

/**
 * 支付宝订单：商品名、描述、金额、商户订单号（充值单号）和商户信息
 */
data class AliPayBean(
        val name: String,
        val description: String,
        val price: String?,
        val outTradeNo: String,
        val aliInfo: RRecharge.AliInfo
)
