package com.jalvitra.welreno_atk_3.user.param

/**
 * 支付立即下单
 */
data class PBalancePay(val payId: String)
