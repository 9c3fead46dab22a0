/*
 * Bundles country code, user name, new password and verification code for a password change.
 */
package com.jalvitra.welreno_atk_3.user.param

import com.jalvitra.welreno_atk_3.util.EncryptUtils

/**
 * 修改密码
 */
data class PForget(
        val country_code: String,
        val userName: String,
        var passwd: String,
        val vcode: String
) {
    init {
        // Replaces the plain password with its MD5 string on construction.
        passwd = EncryptUtils.encryptMD5ToString(passwd)
    }
}
