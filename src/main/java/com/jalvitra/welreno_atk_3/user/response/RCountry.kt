/*
 * Wraps a country list; each entry holds a code and two names.
 */
package com.jalvitra.welreno_atk_3.user.response

data class RCountry(val countryList: List<Country>) {
    data class Country(val code: String, val en_name: String, val name: String)
}
