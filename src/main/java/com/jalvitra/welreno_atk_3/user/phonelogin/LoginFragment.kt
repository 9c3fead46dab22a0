/*
 * Shows the phone and password login screen and passes what the user enters to LoginPresenter.
 * Setup fills in the phone from the fragment arguments and wires up the navigation. It also
 * subscribes to RxBus OnCountry events, which update countryCode and the country label. login()
 * reads countryCode as the subscriber last set it, so the most recent pick is the one sent. The
 * presenter then calls startLogin, and later loginSuccess or loginFail, which show and dismiss the
 * progress dialog.
 */
package com.jalvitra.welreno_atk_3.user.phonelogin

import android.os.Bundle
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView

import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.RxBus
import com.jalvitra.welreno_atk_3.ToastHelper
import com.jalvitra.welreno_atk_3.event.OnCountry
import com.jalvitra.welreno_atk_3.mvp.MVPFragment
import com.jalvitra.welreno_atk_3.user.CountryFragment
import com.jalvitra.welreno_atk_3.user.InputFragment
import com.jalvitra.welreno_atk_3.user.response.RLogin
import com.jalvitra.welreno_atk_3.widgets.AppBar
import com.jalvitra.welreno_atk_3.widgets.DeleteEditTextView
import com.jalvitra.welreno_atk_3.widgets.RoundCornerButton

class LoginFragment : MVPFragment<LoginContract.Presenter>(), LoginContract.View {

    /**
     * 国家区号
     */
    private var countryCode = "0086"

    companion object {
        private const val PHONE = "phone"
        /**
         * The empty default leaves the phone field blank when the screen opens.
         */
        fun newInstance(phone: String = "") = LoginFragment().apply {
            arguments = Bundle().apply {
                putString(PHONE, phone)
            }
        }
    }

    override fun createPresenter(): LoginContract.Presenter = LoginPresenter(this)

    override fun layoutResId(): Int {
        return R.layout.fragment_login
    }

    override fun initDataAndEvent() {
        //处理AppBar的返回点击
        view!!.findViewById<AppBar>(R.id.app_bar).setOnBackClickListener { pop() }
        view!!.findViewById<DeleteEditTextView>(R.id.detv_phone).setText(arguments?.getString(PHONE))
        //登录
        view!!.findViewById<RoundCornerButton>(R.id.rcb_login).setOnClickListener { login() }
        //注册
        view!!.findViewById<TextView>(R.id.tv_register).setOnClickListener { startWithPop(InputFragment.newInstance("register")) }
        //短信登录
        view!!.findViewById<TextView>(R.id.tv_sms_login).setOnClickListener { startWithPop(InputFragment.newInstance("signin")) }
        //选择国家区号
        view!!.findViewById<LinearLayout>(R.id.ll_country).setOnClickListener { start(CountryFragment.newInstance()) }
        //选择国家
        val subscribe = RxBus.getInstance().toObservable(OnCountry::class.java)
                .subscribe {
                    countryCode = it.country.code
                    // The label is the name, four spaces, then "+" and the code; a code of "44"
                    // shows "+44".
                    view!!.findViewById<TextView>(R.id.tv_country).text = "${it.country.name}    +${it.country.code}"

                }
        addDisposable(subscribe)
    }

    override fun initDataAndEventLazy() {
    }

    /**
     * 登录
     */
    private fun login() {
        // Only an empty phone is rejected. Any other text, and the password as typed, goes to the
        // presenter.
        val phone = view!!.findViewById<DeleteEditTextView>(R.id.detv_phone).text.toString()
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.show("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7")
            return
        }
        presenter.login(countryCode, phone, view!!.findViewById<DeleteEditTextView>(R.id.detv_password).text.toString())
    }

    override fun startLogin() {
        showProgressDialog()
    }

    /**
     * 登录成功
     */
    override fun loginSuccess(login: RLogin) {
        dismissProgressDialog()
        pop()
    }

    /**
     * 登录失败
     */
    override fun loginFail(msg: String) {
        dismissProgressDialog()
        ToastHelper.show(msg)
    }

}
