/*
 * Stores and restores the signed-in user's uid, access token and phone, plus a first-start flag,
 * in the app's default SharedPreferences through one lazily created instance. The boolean login
 * flag, not the strings, decides whether getUserInfoFromLocal and hasLoginData report a stored
 * login, so putUserInfoToLocal must run for that state to change.
 */
package com.jalvitra.welreno_atk_3

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.jalvitra.welreno_atk_3.user.response.RLogin

class SpHelper private constructor() {
    companion object {
        private val LOGIN_EXIST = "login_exist"
        private val UID = "uid"
        private val TOKEN = "access_token"
        private val PHONE = "phone"
        private val FIRST_START = "first_start"
        val instance: SpHelper
            get() = Holder.INSTANCE
    }

    /**
     * Fetched on first use rather than at construction, so App.context is only read once a
     * preference is actually touched.
     */
    private val sp: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(App.context) }

    object Holder {
        val INSTANCE = SpHelper()
    }

    /**
     * A null login writes the flag as false and null strings, and Android treats a null putString
     * as removing that key; apply updates memory at once and writes to disk in the background.
     */
    fun putUserInfoToLocal(login: RLogin?) {
        val userInfo = login?.userInfo
        sp.edit()
                .putBoolean(LOGIN_EXIST, login != null)
                .putString(UID, userInfo?.uid)
                .putString(TOKEN, userInfo?.accessToken)
                .putString(PHONE, userInfo?.phone)
                .apply()
    }

    fun getUserInfoFromLocal(): RLogin? {
        // Only the flag is checked, so a true flag with missing keys still yields an RLogin whose
        // fields are null.
        return if (sp.getBoolean(LOGIN_EXIST, false)) {
            RLogin().apply {
                val userInfo = RLogin.UserInfo()
                userInfo.uid = sp.getString(UID, null)
                userInfo.accessToken = sp.getString(TOKEN, null)
                userInfo.phone = sp.getString(PHONE, null)

                this.userInfo = userInfo
            }
        } else {
            null
        }
    }

    fun isFirstStart(): Boolean {
        // Defaults to true when never written, so a fresh install counts as a first start until
        // putFirstStart(false) is called.
        return sp.getBoolean(FIRST_START, true)
    }

    fun putFirstStart(first: Boolean) {
        sp.edit().putBoolean(FIRST_START, first).apply()
    }

    fun hasLoginData(): Boolean {
        return sp.getBoolean(LOGIN_EXIST, false)
    }
}
