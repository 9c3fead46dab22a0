/*
 * Hashes text with MD5; AppTest.registered sends passwords to the server in this form.
 */
package com.jalvitra.welreno_atk_3.util

import java.security.MessageDigest

object EncryptUtils {
    /**
     * 字符串（UTF-8）的 MD5，32 位大写十六进制
     */
    @JvmStatic
    fun encryptMD5ToString(data: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(data.toByteArray(Charsets.UTF_8))
        // %02X turns each signed byte into two unsigned hex digits, for example -1 to "FF" and 10
        // to "0A", so the result always has 32 characters.
        return digest.joinToString("") { "%02X".format(it) }
    }
}
