package com.jalvitra.welreno_atk_3.user.pay

/**
 * 微信充值下单
 */
data class PWXRecharge(val rechargeId: String)
