/*
 * Runs a login through the model and reports to the view. It signals start on subscribe, then
 * success with the RLogin, or failure with a message string.
 */
package com.jalvitra.welreno_atk_3.user.phonelogin

import com.jalvitra.welreno_atk_3.mvp.RxPresenter
import com.jalvitra.welreno_atk_3.network.ThrowableConsumer

import io.reactivex.android.schedulers.AndroidSchedulers

class LoginPresenter(view: LoginContract.View) : RxPresenter<LoginContract.View, LoginContract.Model>(view), LoginContract.Presenter {
    override fun createModel(): LoginContract.Model = LoginModel()

    override fun login(countryCode: String, phone: String, password: String) {
        // observeOn moves the result and error callbacks to the main thread for UI work. view?.
        // skips them when the view is null.
        addDisposable(model!!.login(countryCode, phone, password)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view?.startLogin() }
                .subscribe(
                        { view?.loginSuccess(it) },
                        object : ThrowableConsumer() {
                            override fun accept(msg: String) {
                                view?.loginFail(msg)
                            }
                        }
                ))

    }
}
