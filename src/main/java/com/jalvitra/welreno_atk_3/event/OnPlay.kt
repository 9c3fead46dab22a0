/*
 * Carries a PlayStatus value to RxBus subscribers of this class.
 */
package com.jalvitra.welreno_atk_3.event

import com.jalvitra.welreno_atk_3.home.PlayStatus

data class OnPlay(val playStatus: PlayStatus)
