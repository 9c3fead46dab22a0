package com.jalvitra.welreno_atk_3.user.param

/**
 * Description:判断用户是否存在
 */
data class PExist(
        val country_code: String,
        val userName: String
)
