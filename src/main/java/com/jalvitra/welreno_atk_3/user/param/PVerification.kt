/*
 * Verification parameters made of country code, user name and SMS action, all nullable.
 */
package com.jalvitra.welreno_atk_3.user.param

data class PVerification(
        val country_code: String?,
        val userName: String?,
        val smsAction: String?)
