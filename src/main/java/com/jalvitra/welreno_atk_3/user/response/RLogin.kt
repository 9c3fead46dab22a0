/*
 * Holds the data returned by the user login call, with the user's profile nested inside it. Every
 * constructor parameter has a default, so an instance can be created empty and filled in through
 * its var properties.
 */
package com.jalvitra.welreno_atk_3.user.response

/**
 * 用户登录的接口返回的东西.
 */
data class RLogin(
        var uid: String? = null,
        var accessToken: String? = null,
        var firstLogin: Int = 0,
        var hxpwd: String? = null,
        var userInfo: UserInfo? = null
) {


    /**
     * Here uid defaults to "0" rather than null. accessToken and firstLogin also exist on RLogin,
     * but nothing links the two copies, so they can hold different values.
     */
    data class UserInfo(
            var uid: String = "0",
            var user_name: String? = null,
            var accessToken: String? = null,
            var bind_phone: Int? = 0,
            var phone: String? = null,
            var real_name: String? = null,
            var nick_name: String? = null,
            var head: String? = null,
            var gender: Int = 0,
            var birthday: String? = null,
            var available_money: String? = null,
            var address: String? = null,
            var union_id: String? = null,
            var open_id_qqapp: String? = null,
            var bind_weixin: Int = 0,

            var bind_qq: Int = 0,
            var user_type: Int = 0,
            var listen_cards: Int = 0,
            var profession: Int = 0,
            var marriage: Int = 0,
            var country_code: String? = null,
            var home_bg: String? = null,
            var description: String? = null,
            var is_silenced: Int = 0,
            var hasCoupon: Int = 0,
            var firstLogin: Int = 0)
}
