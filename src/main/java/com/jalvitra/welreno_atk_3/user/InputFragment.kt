/*
 * Collects a phone number and, depending on the action string in its arguments, asks the server
 * whether the number is registered, then requests a verification code before replacing itself with
 * the verification screen. The action read in initDataAndEvent decides both whether the agreement
 * row shows and which branch the next button runs. The country code starts at 0086 and is replaced
 * by events from the country picker, and both network calls read it, so a later selection changes
 * the requests that follow. Every subscription goes to addDisposable, and both requests show a
 * progress dialog on subscribe and dismiss it after terminating.
 */
package com.jalvitra.welreno_atk_3.user

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.jalvitra.welreno_atk_3.BaseFragment
import com.jalvitra.welreno_atk_3.HttpHelper
import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.RxBus
import com.jalvitra.welreno_atk_3.ToastHelper
import com.jalvitra.welreno_atk_3.commonui.CommonDialog
import com.jalvitra.welreno_atk_3.event.OnCountry
import com.jalvitra.welreno_atk_3.network.RxUtils
import com.jalvitra.welreno_atk_3.network.ThrowableConsumer
import com.jalvitra.welreno_atk_3.user.param.PExist
import com.jalvitra.welreno_atk_3.user.param.PVerification
import com.jalvitra.welreno_atk_3.user.phonelogin.LoginFragment
import com.jalvitra.welreno_atk_3.user.response.RExist
import com.jalvitra.welreno_atk_3.web.WebFragment

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_input.*

import me.yokeyword.fragmentation.ISupportFragment

/**
 * 输入手机号的fragment
 */
class InputFragment:BaseFragment(){

    /**
     * ACTION and PHONE are the argument keys; the other five are the action values a caller passes
     * to newInstance and that the next-button handler compares against.
     */
    companion object {
        private const val ACTION = "action"
        private const val PHONE = "phone"
        const val REGISTER = "register"
        const val SIGNIN = "signin"
        const val FORGET = "forget"
        const val BIND_PHONE = "wxbind"
        const val CHANGE = "change"

        /**
         * Phone defaults to empty, which leaves the input field blank when initDataAndEvent copies
         * it in.
         */
        fun newInstance(action: String, phone: String = ""): InputFragment {
            val fragment = InputFragment()
            val bundle = Bundle()
            bundle.putString(ACTION, action)
            bundle.putString(PHONE, phone)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Dialling code sent with both requests; it stays 0086 until an OnCountry event replaces it.
     */
    private var countryCode = "0086"
    private var action: String? = null

    override fun layoutResId(): Int {
        return R.layout.fragment_input
    }

    override fun initDataAndEvent() {
        app_bar.setOnBackClickListener { pop() }
        // A missing arguments bundle leaves action null, which hides the agreement row and matches
        // no branch of the next-button handler.
        action = arguments?.getString(ACTION)
        // INVISIBLE rather than GONE keeps the row's space in the layout for every action other
        // than REGISTER.
        ll_protocol.visibility = when(action){
            REGISTER -> View.VISIBLE
            else -> View.INVISIBLE
        }
        //选择国家
        ll_country.setOnClickListener {
            start(CountryFragment.newInstance())
        }
        // Each OnCountry event overwrites countryCode and the label, so for code 0086 the label
        // ends in +0086 and later requests send 0086.
        addDisposable(RxBus.getInstance().toObservable(OnCountry::class.java).subscribe {
            countryCode = it.country.code
            tv_country.text = "${it.country.name}    +${it.country.code}"
        })
        //带入传入的手机号码
        detv_phone.setText(arguments?.getString(PHONE))
        tv_protocol.setOnClickListener {
            start(WebFragment.newInstanceString("http://www.app.example/agreement/reg"), ISupportFragment.SINGLETASK)
        }
        //跳转下一页
        rcb_next.setOnClickListener{
            val phone = detv_phone.text.toString()
            // Only emptiness is checked here; any non-empty text goes to the server as typed.
            if(TextUtils.isEmpty(phone)){
                ToastHelper.show("请输入正确的手机号")
                return@setOnClickListener
            }
            // SIGNIN and BIND_PHONE request a code whatever the answer and pass on whether the
            // number exists, FORGET needs isExist 1, and REGISTER needs isExist 0 and otherwise
            // offers login.
            when(action){
                SIGNIN -> checkPhoneExist().subscribe({
                    getVerification(phone, SIGNIN, it.isExist == 1)
                }, throwableConsumer()).let { addDisposable(it) }
                FORGET -> checkPhoneExist().subscribe({
                    if (it.isExist == 1){
                        getVerification(phone, FORGET, true)
                    }else{
                        ToastHelper.show("该手机还未注册")
                    }
                }, throwableConsumer()).let { addDisposable(it) }
                CHANGE -> {}
                REGISTER -> checkPhoneExist().subscribe({
                    if(it.isExist == 0){
                        getVerification(phone, REGISTER, false)
                    }else {
                        phoneExist()
                    }
                }, throwableConsumer()).let { addDisposable(it) }
                BIND_PHONE -> checkPhoneExist().subscribe({
                    getVerification(phone, BIND_PHONE, it.isExist == 1)
                }, throwableConsumer()).let { addDisposable(it) }
            }
        }
    }

    /**
     * 手机号已经注册的弹窗
     */
    private fun phoneExist() {
        CommonDialog(_mActivity)
                .setMessage("该手机号已注册")
                .setRightClick("登录"){
                    // Reads the field again at click time and replaces this fragment with the
                    // login screen for that number.
                    startWithPop(LoginFragment.newInstance(detv_phone.text.toString()))
                }.setLeftOnclick("取消", null)
                .show()
    }



    /**
     * 发送验证码
     */
    private fun getVerification(phone: String, action: String, exist: Boolean) {
        // On success this fragment is replaced by VerificationFragment, which receives the same
        // country code, phone, action and exist flag used for the request.
        HttpHelper.getInstance().verification(PVerification(countryCode, phone, action)).compose(RxUtils.resultData()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showProgressDialog() }
            .doAfterTerminate { dismissProgressDialog() }
            .subscribe({ startWithPop(VerificationFragment.newInstance(countryCode, phone, action, exist)) }, throwableConsumer())
            .let { addDisposable(it) }
    }

    /**
     * 检查手机号是否存在
     */
    private fun checkPhoneExist(): Observable<RExist> {
        // Returned unsubscribed, so each caller in the next-button handler decides what the
        // existence result leads to and supplies the error handler.
        return HttpHelper.getInstance().phoneExists(PExist(countryCode, detv_phone.text.toString())).compose(RxUtils.resultData()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showProgressDialog() }
                .doAfterTerminate { dismissProgressDialog() }
    }


    /**
     * 链接错误的消费者
     */
    private fun throwableConsumer(): ThrowableConsumer {
        return object : ThrowableConsumer() {
            override fun accept(msg: String) {
                // Dismissing here as well as in doAfterTerminate closes the dialog before the
                // error text is shown.
                dismissProgressDialog()
                ToastHelper.show(msg)
            }

        }
    }


}
