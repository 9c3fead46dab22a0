/*
 * Request parameter for a phone call, holding one integer id.
 */
package com.jalvitra.welreno_atk_3.phonecall.param

data class PConnect(val id: Int)
