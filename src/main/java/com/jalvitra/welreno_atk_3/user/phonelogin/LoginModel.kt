/*
 * Model for password login: it passes the country code, phone and password to UserHelper and
 * returns that Observable unchanged.
 */
package com.jalvitra.welreno_atk_3.user.phonelogin

import com.jalvitra.welreno_atk_3.user.UserHelper
import com.jalvitra.welreno_atk_3.user.response.RLogin

import io.reactivex.Observable

class LoginModel : LoginContract.Model {
    override fun login(countryCode: String, phone: String, password: String): Observable<RLogin> {
        // Login type 1 (password), with no SMS code.
        return UserHelper.getInstance().login(countryCode, phone, password, 1, null)
    }
}
