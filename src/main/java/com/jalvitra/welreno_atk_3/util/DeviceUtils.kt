/*
 * Reads the device model and Android release from Build each time; RetrofitProvider joins them
 * into osBuild.
 */
package com.jalvitra.welreno_atk_3.util

import android.os.Build

object DeviceUtils {
    /** 设备型号 */
    val model: String
        get() = Build.MODEL

    /** 系统版本名，如 "8.1.0" */
    val SDKVersionName: String
        get() = Build.VERSION.RELEASE
}
