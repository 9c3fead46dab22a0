package com.jalvitra.welreno_atk_3

import com.jalvitra.welreno_atk_3.network.ThrowableConsumer

/**
 * Turns a failure message into a toast, first dismissing the fragment's progress dialog when one
 * is given.
 */
open class ToastConsumer(private val fragment: BaseFragment? = null) : ThrowableConsumer() {
    override fun accept(msg: String) {
        fragment?.dismissProgressDialog()
        ToastHelper.show(msg)
    }
}
