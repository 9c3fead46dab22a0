/*
 * Thin wrappers over android.util.Base64 with fixed flags; NO_WRAP keeps the encoded output on one
 * line.
 */
package com.jalvitra.welreno_atk_3.util

/**
 * 支付签名用的 Base64：解码私钥，编码签名（不换行）。
 */
object Base64 {
    fun decode(data: String): ByteArray = android.util.Base64.decode(data, android.util.Base64.DEFAULT)

    fun encode(data: ByteArray): String = android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP)
}
