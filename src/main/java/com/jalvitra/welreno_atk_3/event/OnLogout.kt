/*
 * Carries no data: its class alone is the signal when it is posted on RxBus.
 */
package com.jalvitra.welreno_atk_3.event

class OnLogout
