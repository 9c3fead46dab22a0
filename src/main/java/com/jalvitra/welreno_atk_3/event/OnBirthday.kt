/*
 * Carries a birthday string to RxBus subscribers of this class.
 */
package com.jalvitra.welreno_atk_3.event

data class OnBirthday(val birthday: String)
