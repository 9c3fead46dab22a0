/*
 * Pairs fund with page; the page-only constructor fixes fund at 1.
 */
package com.jalvitra.welreno_atk_3.user.param

data class PFund(val fund: Int?, val page: Int?){
    constructor(page: Int ) : this(1, page)
}
