/*
 * Holds the recharge amount as a nullable string rather than a number.
 */
package com.jalvitra.welreno_atk_3.user.param

data class PRecharge(val money: String?)
