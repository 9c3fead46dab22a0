/*
 * Carries an RLogin to RxBus subscribers of this class.
 */
package com.jalvitra.welreno_atk_3.event

import com.jalvitra.welreno_atk_3.user.response.RLogin

data class OnUserInfo(val login: RLogin)
