/*
 * Drives the SMS verification-code step for a phone number, and the submit that follows it, for
 * several flows chosen by the action argument. newInstance packs the country code, phone, action
 * and exist flag into arguments, and initDataAndEvent reads them back. The action then sets the
 * title, whether the password row is shown, and which of bindPhone, smsLogin, register or forget
 * the submit button calls. initTimer runs a 60-second countdown that keeps the resend button
 * disabled. It starts when the screen opens and again after each successful resend. Each submit
 * checks the code field, shows a progress dialog around a network call, then pops or replaces this
 * fragment.
 */
package com.jalvitra.welreno_atk_3.user

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.jalvitra.welreno_atk_3.BaseFragment
import com.jalvitra.welreno_atk_3.HttpHelper
import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.RxBus
import com.jalvitra.welreno_atk_3.ToastConsumer
import com.jalvitra.welreno_atk_3.ToastHelper
import com.jalvitra.welreno_atk_3.event.OnChangePhone
import com.jalvitra.welreno_atk_3.event.OnUserInfo
import com.jalvitra.welreno_atk_3.network.RxUtils
import com.jalvitra.welreno_atk_3.network.ThrowableConsumer
import com.jalvitra.welreno_atk_3.user.param.PBindPhone
import com.jalvitra.welreno_atk_3.user.param.PForget
import com.jalvitra.welreno_atk_3.user.param.PRegister
import com.jalvitra.welreno_atk_3.user.param.PVerification
import com.jalvitra.welreno_atk_3.user.response.RLogin

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_verification.*

class VerificationFragment : BaseFragment() {


    // Bundle keys shared by newInstance, which writes the arguments, and initDataAndEvent, which
    // reads them.
    companion object {
        private val COUNTRY_CODE = "country_code"
        private val PHONE = "phone"
        private val ACTION = "action"
        private val EXIST = "exist"

        /**
         * exist defaults to false; it only has an effect when action is "wxbind", where true hides
         * the password row.
         */
        fun newInstance(code: String, phone: String, action: String, exist: Boolean = false): VerificationFragment {
            val fragment = VerificationFragment()
            val bundle = Bundle()
            bundle.putString(COUNTRY_CODE, code)
            bundle.putString(PHONE, phone)
            bundle.putString(ACTION, action)
            bundle.putBoolean(EXIST, exist)
            fragment.arguments = bundle
            return fragment
        }
    }

    // These are filled from the arguments in initDataAndEvent and are passed unchanged into every
    // request; they stay null if the arguments lack them.
    var countryCode: String? = null
    var phone: String? = null
    var action: String? = null
    // Holds the latest countdown subscription so onDestroy can dispose it; each initTimer call
    // assigns a new one.
    private var timerSub: Disposable? = null
    private var exist = false

    override fun layoutResId(): Int = R.layout.fragment_verification

    override fun initDataAndEvent() {
        app_bar.setOnBackClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
        countryCode = arguments?.getString(COUNTRY_CODE)
        phone = arguments?.getString(PHONE)
        action = arguments?.getString(ACTION)
        // The elvis fallback covers a null arguments bundle, so exist is never null here.
        exist = arguments?.getBoolean(EXIST) ?: false
        // An action not listed here keeps the default title and the visible password row.
        when (action) {
            "register" -> {
                app_bar.setTitle("注册")
            }
            "wxbind" -> {
                if (exist){
                    ll_pass.visibility = View.GONE
                    tv_pass_tip.visibility=View.GONE
                }
            }
            "signin" -> {
                // SMS login needs only the code, so the password row and its tip are hidden.
                app_bar.setTitle("短信登录")
                ll_pass.visibility = View.GONE
                tv_pass_tip.visibility=View.GONE
            }
            "change" -> {
                app_bar.setTitle("修改密码")
            }
            "forget" -> {
                app_bar.setTitle("找回密码")
            }
        }
        // Formats numbers of at least 11 characters into 3-3-5 groups, using only the first 11
        // characters; shorter numbers are shown as they are.
        phone?.let {
            if (it.length >= 11) {
                val sb = StringBuilder()
                // Example: "13812345678" gets a space after index 2 and another after index 5,
                // giving "138 123 45678".
                for (i in 0..10) {
                    when (i) {
                        2, 5 -> sb.append("${it[i]} ")
                        else -> sb.append(it[i])
                    }
                }
                tv_phone.text = sb.toString()
            } else {
                tv_phone.text = it
            }
        }
        //开始计时
        initTimer()
        // Requests a new code for the same country code, phone and action. The countdown restarts
        // only when the request succeeds; on failure the error is shown and the button stays
        // enabled.
        tv_send.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val sub = HttpHelper.getInstance().verification(PVerification(countryCode, phone, action))
                        .compose(RxUtils.resultData())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(object : Consumer<Disposable> {
                            override fun accept(t: Disposable?) {
                                showProgressDialog()
                            }
                        }).subscribe(object : Consumer<Any> {
                            override fun accept(t: Any?) {
                                dismissProgressDialog()
                                initTimer()
                            }
                        }, object : ThrowableConsumer() {
                            override fun accept(error: String) {
                                dismissProgressDialog()
                                ToastHelper.show(error)
                            }
                        })
                addDisposable(sub)
            }
        })
        // Both "forget" and "change" go to forget(); an unlisted action does nothing.
        rcb_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (action) {
                    "wxbind" -> {
                        bindPhone()
                    }
                    "signin" -> {
                        smsLogin()
                    }
                    "register" -> {
                        register()
                    }
                    "forget" -> {
                        forget()
                    }
                    "change" -> {
                        forget()
                    }
                }
            }
        })
    }

    // Disposes the countdown so its main-thread callbacks stop touching tv_send after the fragment
    // is gone.
    override fun onDestroy() {
        super.onDestroy()
        timerSub?.dispose()
    }

    // interval(0, 1 s) emits 0, 1, 2, … with the first tick immediate, and take(60) stops after 60
    // ticks, so the countdown lasts about a minute before onComplete.
    fun initTimer() {
        timerSub = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .take(60)
                .map(object : Function<Long, String> {
                    override fun apply(t: Long): String {
                        // Ticks 0 to 59 give the numbers 59 down to 0, so the label counts down
                        // and ends at 0 just before completion.
                        return "重发(${59 - t})"
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(t: Disposable?) {
                        tv_send.isEnabled = false
                        tv_send.setTextColor(0xFFADADAD.toInt())
                    }
                })
                .subscribe(object : Consumer<String> {
                    override fun accept(t: String?) {
                        tv_send.text = t
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(p0: Throwable?) {

                    }
                }, object : Action {
                    // On completion the button is re-enabled and its label and green colour
                    // restored, which allows another resend.
                    override fun run() {
                        tv_send.text = "重新发送"
                        tv_send.isEnabled = true
                        tv_send.setTextColor(0xFF49D281.toInt())
                    }
                })
    }

    /**
     * 绑定手机
     */

    private fun bindPhone() {
        // Only the code is checked here; the password field is sent (as its MD5) even if it is empty.
        if (TextUtils.isEmpty(et_code.text)) {
            ToastHelper.show("请输入验证码")
            return
        }
        // The password text is sent even when the row is hidden because exist is true; only the
        // code is required here.
        HttpHelper.getInstance().bindPhone(PBindPhone(countryCode, phone, et_code.text.toString(), et_password.text.toString()))
                .compose(RxUtils.resultData())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(t: Disposable?) {
                        showProgressDialog()
                    }
                })
                .doAfterTerminate(object : Action {
                    override fun run() {
                        dismissProgressDialog()
                    }
                }).subscribe(object : Consumer<RLogin> {
                    override fun accept(login: RLogin) {
                        //返回了新的登录信息则整体替换，否则只更新本地用户的手机号
                        if (!TextUtils.isEmpty(login.accessToken)){
                            UserHelper.getInstance().rLogin=login
                            RxBus.getInstance().post(OnUserInfo(login))
                            RxBus.getInstance().post(OnChangePhone(login.userInfo?.phone))
                        }else {
                            // This path changes the stored login object in place; if no rLogin is
                            // stored, these updates and the OnUserInfo post are skipped, but
                            // OnChangePhone is still posted.
                            UserHelper.getInstance().rLogin?.userInfo?.phone=phone
                            UserHelper.getInstance().rLogin?.userInfo?.bind_phone=1
                            RxBus.getInstance().post(OnChangePhone(phone))
                            UserHelper.getInstance().rLogin?.let {
                                RxBus.getInstance().post(OnUserInfo(it))
                            }
                        }
                        // Both branches end by popping back to the previous screen.
                        pop()
                    }
                }, ToastConsumer(this))
                .let { addDisposable(it) }
    }

    /**
     * 注册
     */
    private fun register() {
        // Register checks the code first and then the password length, stopping at the first
        // failure.
        if (TextUtils.isEmpty(et_code.text)) {
            ToastHelper.show("请输入验证码")
            return
        }
        // Accepts lengths 6 to 16 inclusive; for example, 5 or 17 characters show the toast and
        // send nothing.
        if (et_password.text.length < 6 || et_password.text.length > 16) {
            ToastHelper.show("密码长度6-16位")
            return
        }
        HttpHelper.getInstance().register(PRegister(countryCode, phone, et_password.text.toString(), et_code.text.toString()))
                .compose(RxUtils.resultData())
                .flatMap(object : Function<Any, Observable<RLogin>> {
                    override fun apply(t: Any): Observable<RLogin> {
                        return UserHelper.getInstance().login(countryCode!!, phone!!, et_password.text.toString(), 1, null)
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(t: Disposable?) {
                        showProgressDialog()
                    }
                })
                .doAfterTerminate(object : Action {
                    override fun run() {
                        dismissProgressDialog()
                    }
                }).subscribe(object : Consumer<RLogin> {
                    override fun accept(login: RLogin?) {
                        // startWithPop opens FillInfoFragment and removes this screen, so Back
                        // does not return to it.
                        startWithPop(FillInfoFragment.newInstance())
                    }
                }, ToastConsumer(this))
                .let { addDisposable(it) }
    }

    /**
     * 短信登录
     */
    private fun smsLogin() {
        // SMS login only needs a non-empty code; it is sent with login type 2 and a null password.
        if (TextUtils.isEmpty(et_code.text)) {
            ToastHelper.show("请输入验证码")
            return
        }
        // There is no resultData compose here, unlike the HttpHelper calls, because
        // UserHelper.login already yields an RLogin, which is what the subscriber takes.
        UserHelper.getInstance().login(countryCode!!, phone!!, null, 2, et_code.text.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(t: Disposable?) {
                        showProgressDialog()
                    }
                })
                .doAfterTerminate(object : Action {
                    override fun run() {
                        dismissProgressDialog()
                    }
                }).subscribe(object : Consumer<RLogin> {
                    override fun accept(t: RLogin?) {
                        pop()
                    }
                }, ToastConsumer(this))
                .let { addDisposable(it) }
    }

    /**
     * 忘记密码
     */
    private fun forget() {
        // This path serves both the "forget" and "change" actions; only the code is checked before
        // sending, and the password field's text is sent as it is.
        if (TextUtils.isEmpty(et_code.text)) {
            ToastHelper.show("请输入验证码")
            return
        }
        // The !! operators throw if countryCode or phone is null, before any request is made.
        HttpHelper.getInstance().forget(PForget(countryCode!!, phone!!, et_password.text.toString(), et_code.text.toString()))
                .compose(RxUtils.resultData())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(t: Disposable?) {
                        showProgressDialog()
                    }
                })
                .doAfterTerminate(object : Action {
                    override fun run() {
                        dismissProgressDialog()
                    }
                }).subscribe(object : Consumer<Any> {
                    override fun accept(t: Any?) {
                        // Shows a success toast, then returns to the previous screen.
                        ToastHelper.show("修改密码成功")
                        pop()
                    }
                }, ToastConsumer(this))
                .let { addDisposable(it) }
    }

}
