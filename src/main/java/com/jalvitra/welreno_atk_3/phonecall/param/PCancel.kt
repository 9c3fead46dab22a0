package com.jalvitra.welreno_atk_3.phonecall.param

/**
 * Detail: 取消通话请求
 */
data class PCancel(val call_id:String)
