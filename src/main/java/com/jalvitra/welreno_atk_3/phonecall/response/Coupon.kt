package com.jalvitra.welreno_atk_3.phonecall.response

/**
 * Detail: 红包
 */
data class Coupon(val couponMoney:String?)
