/*
 * Asks ConnectivityManager about the active network on every call; having no network counts as
 * disconnected.
 */
package com.jalvitra.welreno_atk_3.util

import android.content.Context
import android.net.ConnectivityManager
import com.jalvitra.welreno_atk_3.App

object NetWorkUtils {
    /**
     * 当前是否有可用的网络连接
     */
    @JvmStatic
    fun isConnected(): Boolean {
        val manager = App.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no network, and == true turns that null into
        // false.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
