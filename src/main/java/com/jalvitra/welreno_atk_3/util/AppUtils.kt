/*
 * Reads the installed version name from the package manager on every access, through App.context.
 */
package com.jalvitra.welreno_atk_3.util

import com.jalvitra.welreno_atk_3.App

object AppUtils {
    /**
     * 已安装 App 的版本名
     */
    val appVersionName: String?
        get() = App.context.packageManager.getPackageInfo(App.context.packageName, 0).versionName
}
