/*
 * Carries a PayStatus over RxBus to the waiting RxPay.wxPay subscriber.
 */
package com.jalvitra.welreno_atk_3.user.pay

data class WXPayEvent(val status: PayStatus)
