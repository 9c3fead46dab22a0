/*
 * Declares the MVP roles for phone and password login. The model returns an Observable of RLogin.
 * The presenter takes the same three strings and drives both sides, and the view reacts to start,
 * success or failure.
 */
package com.jalvitra.welreno_atk_3.user.phonelogin

import com.jalvitra.welreno_atk_3.mvp.IModel
import com.jalvitra.welreno_atk_3.mvp.IPresenter
import com.jalvitra.welreno_atk_3.mvp.IView
import com.jalvitra.welreno_atk_3.user.response.RLogin

import io.reactivex.Observable

interface LoginContract {
    interface View : IView {
        /**
         * Called before the request is in flight, so no result is passed.
         */
        fun startLogin()
        /**
         * 登录成功
         */
        fun loginSuccess(login: RLogin)

        /**
         * 登录失败
         */
        fun loginFail(msg: String)
    }

    interface Model : IModel {
        /**
         * 登录
         */
        fun login(countryCode: String, phone: String, password: String): Observable<RLogin>
    }

    interface Presenter : IPresenter<View, Model> {
        /**
         * 登录
         */
        fun login(countryCode: String, phone: String, password: String)
    }
}
