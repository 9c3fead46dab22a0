/*
 * Third-party login profile with every field a nullable var that defaults to null, so callers can
 * fill fields in after construction.
 */
package com.jalvitra.welreno_atk_3.user.param

data class PThirdLogin(
        var openid: String? = null,
        var unionid: String? = null,
        var nickname: String? = null,
        var sex: String? = null,
        var city: String? = null,
        var login_type: String? = null,
        var headimgurl: String? = null)
