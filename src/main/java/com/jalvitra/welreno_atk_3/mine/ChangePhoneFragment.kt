/*
 * Lets the user ask for a verification code, then submit a new phone number with that code and the
 * chosen country code. The send button calls the verification request and, on success, starts a
 * countdown that disables the button. The change button checks both fields and calls the
 * phone-change request behind a progress dialog. On success it posts OnChangePhone on RxBus and
 * closes the screen. Country choice comes back from CountryFragment through an OnCountry
 * subscription, and every subscription goes to addDisposable.
 */
package com.jalvitra.welreno_atk_3.mine

import android.text.TextUtils
import com.jalvitra.welreno_atk_3.BaseFragment
import com.jalvitra.welreno_atk_3.HttpHelper
import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.RxBus
import com.jalvitra.welreno_atk_3.ToastConsumer
import com.jalvitra.welreno_atk_3.ToastHelper
import com.jalvitra.welreno_atk_3.event.OnChangePhone
import com.jalvitra.welreno_atk_3.event.OnCountry
import com.jalvitra.welreno_atk_3.network.RxUtils
import com.jalvitra.welreno_atk_3.user.CountryFragment
import com.jalvitra.welreno_atk_3.user.param.PChangePhone
import com.jalvitra.welreno_atk_3.user.param.PVerification
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_phonechange.*
import java.util.concurrent.TimeUnit

class ChangePhoneFragment : BaseFragment() {

    /**
     * Sent with both requests and replaced by each OnCountry event, so it holds the last country
     * picked.
     */
    var countryCode = "0086"

    companion object {
        fun newInstance() = ChangePhoneFragment()
    }

    override fun layoutResId() = R.layout.fragment_phonechange

    override fun initDataAndEvent() {
        app_bar.setOnBackClickListener { _ -> pop() }
        ll_country.setOnClickListener { _ ->
            start(CountryFragment.newInstance())
        }

        tv_send.setOnClickListener { _ ->
            val phone = et_phone.text.toString()
            if (TextUtils.isEmpty(phone)) {
                ToastHelper.show("请输入手机号")
                return@setOnClickListener
            }
            // Only a successful result starts the countdown, so a failed request leaves the button
            // enabled for another try.
            val verDisposable = HttpHelper.getInstance()
                    .verification(PVerification(countryCode, phone, "forget"))
                    .compose(RxUtils.resultData())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ initTimer() }, ToastConsumer())
            addDisposable(verDisposable)
        }

        rcb_change.setOnClickListener { _ ->
            val phone = et_phone.text.toString()
            val code = et_code.text.toString()
            if (TextUtils.isEmpty(phone)) {
                ToastHelper.show("请输入手机号")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(code)) {
                ToastHelper.show("请输入验证码")
                return@setOnClickListener
            }
            val changeDisposable = HttpHelper.getInstance().changePhone(PChangePhone(countryCode, code, phone))
                    .compose(RxUtils.resultData())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { _ -> showProgressDialog() }
                    .doAfterTerminate { dismissProgressDialog() }
                    .subscribe({ _ ->
                        RxBus.getInstance().post(OnChangePhone(phone))//更改数据
                        pop()
                    }, ToastConsumer(this))
            addDisposable(changeDisposable)
        }

        // Subscribed once during setup, so a selection made in CountryFragment updates both the
        // code and the label when this screen returns.
        val disposable = RxBus.getInstance().toObservable(OnCountry::class.java).subscribe { event ->
            countryCode = event.country.code
            tv_country.text = event.country.name + "    +" + event.country.code
        }
        addDisposable(disposable)
    }

    fun initTimer() {
        //倒计时60秒
        val timerSub = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .take(60)
                .map { "重发(%d)".format(59 - it) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { _ ->
                    tv_send.isEnabled = false
                    tv_send.setTextColor(0xffadadad.toInt())
                }
                .subscribe({ t -> tv_send.text = t }, { _ -> }, { -> tv_send.text = "重新发送"; tv_send.isEnabled = true; tv_send.setTextColor(0xff49d281.toInt()) })
        addDisposable(timerSub)
    }
}
