/*
 * Carries one integer force flag as the parameter for a logout request.
 */
package com.jalvitra.welreno_atk_3.user.param

data class PLogout(val force: Int)
