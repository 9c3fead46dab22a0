package com.jalvitra.welreno_atk_3.user.param

import com.jalvitra.welreno_atk_3.util.EncryptUtils

data class PBindPhone(
    var country_code: String? = null,
    var userName: String? = null,
    var vcode: String? = null,
    var passwd: String? = null) {
    init {
        // Store the password as its MD5 digest; a missing password stays null
        passwd = passwd?.let { EncryptUtils.encryptMD5ToString(it) }
    }
}
