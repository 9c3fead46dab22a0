/*
 * Carries a chosen RCountry.Country to RxBus subscribers of this class.
 */
package com.jalvitra.welreno_atk_3.event

import com.jalvitra.welreno_atk_3.user.response.RCountry

data class OnCountry(val country: RCountry.Country)
