/*
 * Carries a nickname string to RxBus subscribers of this class.
 */
package com.jalvitra.welreno_atk_3.event

data class OnNick(val nick: String)
