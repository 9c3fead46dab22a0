package com.jalvitra.welreno_atk_3.user.pay

/**
 * 支付宝 SDK payV2 返回的结果，resultStatus "9000" 为支付成功，memo 为说明
 */
class PayResult(resultMap: Map<String, String>?) {
    val resultStatus: String? = resultMap?.get("resultStatus")
    val memo: String? = resultMap?.get("memo")
}
