/*
 * Shows short toasts through one shared ToastHelper, reachable only through the companion's
 * static-style show methods.
 */
package com.jalvitra.welreno_atk_3

import android.support.annotation.StringRes
import android.text.TextUtils
import android.widget.Toast

class ToastHelper private constructor() {
    /**
     * Created on the first call and then reused, so a new message replaces the visible text
     * instead of queuing another toast.
     */
    private var toast: Toast? = null

    companion object {

        private val instance: ToastHelper
            get() = Holder.INSTANCE

        fun show(text: String) {
            instance.show(text)
        }

        fun show(@StringRes resId: Int) {
            instance.show(resId)
        }
    }

    private object Holder {
        val INSTANCE = ToastHelper()
    }

    private fun show(text: CharSequence) {
        // Empty text is ignored without showing anything; the resource-id overload below has no
        // such check.
        if (TextUtils.isEmpty(text)) return

        if (null == toast) {
            toast = Toast.makeText(App.context, text, Toast.LENGTH_SHORT)
        } else {
            toast?.setText(text)
        }

        toast?.show()
    }

    private fun show(@StringRes resId: Int) {
        if (null == toast) {
            toast = Toast.makeText(App.context, resId, Toast.LENGTH_SHORT)
        } else {
            toast?.setText(resId)
        }

        toast?.show()
    }
}
