/*
 * Error callback that turns the Throwable into display text through ThrowableUtil and passes it to
 * accept(String).
 */
package com.jalvitra.welreno_atk_3.network

import io.reactivex.functions.Consumer

abstract class ThrowableConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable?) {
        accept(ThrowableUtil.getMessage(t))
    }

    abstract fun accept(msg: String)
}
