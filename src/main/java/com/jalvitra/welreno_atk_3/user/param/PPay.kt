/*
 * Payment parameters where each nested subclass fixes the type string for its channel and adds a
 * payId.
 */
package com.jalvitra.welreno_atk_3.user.param

open class PPay(val type: String) {
    data class PWxPay(val payId: String) : PPay("wxapp")
    data class PAliPay(val payId: String) : PPay("aliapp")
}
