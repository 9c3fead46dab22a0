package com.jalvitra.welreno_atk_3.user.response

/**
 * Balance is kept as text; PayFragment parses it as a number.
 */
data class RBalance(
        val balance: String
)
