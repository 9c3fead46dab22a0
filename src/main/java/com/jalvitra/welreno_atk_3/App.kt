/*
 * Stores the application context for code that has none of its own, and reports the build flavor
 * as the channel.
 */
package com.jalvitra.welreno_atk_3

import android.app.Application
import android.content.Context

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        context = applicationContext
    }

    companion object {
        /**
         * Set in onCreate; reading it before that throws, because it is lateinit.
         */
        lateinit var context: Context

        /**
         * 渠道号
         */
        fun getChannel(): String = BuildConfig.FLAVOR
    }
}
