/*
 * Pairs a type string with a value as user info parameters.
 */
package com.jalvitra.welreno_atk_3.user.param

data class PUserInfo(val type: String, val value: String)
