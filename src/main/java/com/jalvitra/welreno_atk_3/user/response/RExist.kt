/*
 * Carries one Int field, isExist; its values aren't interpreted here.
 */
package com.jalvitra.welreno_atk_3.user.response

data class RExist(
        val isExist: Int

)
