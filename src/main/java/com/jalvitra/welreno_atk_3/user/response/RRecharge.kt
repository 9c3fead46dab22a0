/*
 * Gson target for the recharge answer: the recharge id, plus the merchant data an Alipay order is
 * built from.
 */
package com.jalvitra.welreno_atk_3.user.response

/**
 * 充值单号，以及支付宝下单要用的商户信息
 */
data class RRecharge(
        val rechargeId: String,
        val aliInfo: AliInfo
) {
    /**
     * Gson fills fields by reflection, so a key missing from the JSON leaves null despite the
     * non-null types.
     */
    data class AliInfo(
            val alipayPartner: String,//商户 id
            val alipaySellerEmail: String,//收款账号
            val alipayNotifyUrl: String,//支付结果通知地址
            val alirsakey: String//RSA 私钥（Base64）
    )
}
