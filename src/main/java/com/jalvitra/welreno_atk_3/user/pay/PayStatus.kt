/*
 * Holds one flag telling whether a payment succeeded.
 */
package com.jalvitra.welreno_atk_3.user.pay

data class PayStatus(val success: Boolean)
