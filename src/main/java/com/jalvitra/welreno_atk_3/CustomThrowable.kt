package com.jalvitra.welreno_atk_3

/**
 * 自定义错误，ThrowableUtil 直接显示它的 message。
 */
open class CustomThrowable(msg: String?) : Throwable(msg)
