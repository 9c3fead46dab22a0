package com.jalvitra.welreno_atk_3.phonecall.param

/**
 * Detail: 通话列表请求
 */
data class PCallList(val page:String,val type:String)
