/*
 * Holds one integer balance, which is 1 when no value is given.
 */
package com.jalvitra.welreno_atk_3.user.param

data class PBalance(val balance: Int = 1)
