/*
 * Holds login fields; password and code start null, and login_type starts at 1.
 */
package com.jalvitra.welreno_atk_3.user.param

data class PLogin(
        var country_code: String = "",
        var userName: String = "",
        var passwd: String? = null,
        var login_type: Int = 1,
        var vcode: String? = null
)
