/*
 * Carries a phone number, possibly null, to RxBus subscribers of this class.
 */
package com.jalvitra.welreno_atk_3.event

data class OnChangePhone(val phone: String?)
