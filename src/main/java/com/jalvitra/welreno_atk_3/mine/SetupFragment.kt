/*
 * Shows the signed-in account's settings and lets the user change phone or password, bind WeChat,
 * or log out. Every label and branch reads the in-memory userInfo held by UserHelper's rLogin. The
 * WeChat flow and the OnChangePhone listener write changes straight back into that object, so the
 * labels and later taps stay in step without reloading. Logging out clears rLogin, then broadcasts
 * OnLogout.
 */
package com.jalvitra.welreno_atk_3.mine

import android.text.TextUtils
import android.view.View
import com.jalvitra.welreno_atk_3.BaseFragment
import com.jalvitra.welreno_atk_3.HttpHelper
import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.RxBus
import com.jalvitra.welreno_atk_3.ToastConsumer
import com.jalvitra.welreno_atk_3.ToastHelper
import com.jalvitra.welreno_atk_3.event.OnChangePhone
import com.jalvitra.welreno_atk_3.event.OnLogout
import com.jalvitra.welreno_atk_3.network.RxUtils
import com.jalvitra.welreno_atk_3.user.InputFragment
import com.jalvitra.welreno_atk_3.user.UserHelper
import com.jalvitra.welreno_atk_3.user.VerificationFragment
import com.jalvitra.welreno_atk_3.user.param.BindWX
import com.jalvitra.welreno_atk_3.user.param.PVerification
import com.jalvitra.welreno_atk_3.widgets.AppBar
import com.jalvitra.welreno_atk_3.widgets.JumpLayout
import com.jalvitra.welreno_atk_3.widgets.RoundCornerButton
import com.umeng.socialize.bean.SHARE_MEDIA
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class SetupFragment : BaseFragment() {
    companion object {
        fun newInstance() = SetupFragment()
    }

    override fun layoutResId() = R.layout.fragment_setup

    override fun initDataAndEvent() {
        // The repeated view!! calls assume this runs only after the fragment's view exists; on a
        // null view they throw.
        view!!.findViewById<AppBar>(R.id.app_bar).setOnBackClickListener(View.OnClickListener { pop() })
        val phone = UserHelper.getInstance().rLogin?.userInfo?.phone
        view!!.findViewById<JumpLayout>(R.id.jl_phone).content = maskedPhone(phone)
        initBindWX()
        view!!.findViewById<JumpLayout>(R.id.jl_phone).setOnClickListener {
            // A bind_phone of 1 sends the user to a password check; any other value, including a
            // missing userInfo, opens the input screen in "wxbind" mode instead.
            if (UserHelper.getInstance().rLogin?.userInfo?.bind_phone == 1) start(PwdCheckFragment.newInstance())
            else start(InputFragment.newInstance("wxbind"))
        }
        view!!.findViewById<JumpLayout>(R.id.jl_password).setOnClickListener {
            // A null userInfo yields null here, which is not 1, so the toast also appears when no
            // one is logged in.
            if (UserHelper.getInstance().rLogin?.userInfo?.bind_phone != 1) {
                ToastHelper.show("未绑定手机号，无法修改密码")
                return@setOnClickListener
            }
            // Sends a "forget" verification request first. The progress dialog opens on subscribe
            // and closes after success or error, and ToastConsumer reports failures.
            addDisposable(HttpHelper.getInstance()
                    .verification(PVerification(UserHelper.getInstance().rLogin?.userInfo?.country_code, UserHelper.getInstance().rLogin?.userInfo?.phone, "forget"))
                    .compose(RxUtils.resultData())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { showProgressDialog() }
                    .doAfterTerminate { dismissProgressDialog() }
                    .subscribe(Consumer {
                        val countryCode = UserHelper.getInstance().rLogin?.userInfo?.country_code
                        // The phone is read only when a country code exists; if either value is
                        // missing, start receives null instead of a VerificationFragment.
                        val userPhone = if (countryCode != null) UserHelper.getInstance().rLogin?.userInfo?.phone else null
                        start(if (countryCode != null && userPhone != null)
                            VerificationFragment.newInstance(countryCode, userPhone, "change", true) else null)
                    }, ToastConsumer(this)))
        }
        view!!.findViewById<JumpLayout>(R.id.jl_wechat).setOnClickListener {
            // Once WeChat is bound, the tap does nothing and no login screen is launched.
            if (UserHelper.getInstance().rLogin?.userInfo?.bind_weixin == 1) return@setOnClickListener
            addDisposable(HttpHelper.getInstance().thirdLogin(_mActivity, SHARE_MEDIA.WEIXIN)
                    .doOnSubscribe { showProgressDialog() }
                    .doAfterTerminate { dismissProgressDialog() }
                    .flatMap { HttpHelper.getInstance().bindWX(BindWX(it.openid, it.unionid)) }
                    .compose(RxUtils.resultData())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        // Updates the cached flag before refreshing the label; without it the
                        // label would keep showing unbound.
                        UserHelper.getInstance().rLogin?.userInfo?.bind_weixin = 1
                        initBindWX()
                    }, ToastConsumer(this)))
        }
        view!!.findViewById<RoundCornerButton>(R.id.rcb_exit).setOnClickListener { logout() }
        receiveEvent()
    }

    private fun receiveEvent() {
        // Runs once per initDataAndEvent. addDisposable keeps the subscription so it can be
        // released with the fragment's other work.
        addDisposable(RxBus.getInstance().toObservable(OnChangePhone::class.java)
                .subscribe(object : Consumer<OnChangePhone> {
                    override fun accept(event: OnChangePhone) {
                        view!!.findViewById<JumpLayout>(R.id.jl_phone).content = maskedPhone(event.phone)
                        UserHelper.getInstance().rLogin?.userInfo?.phone = event.phone
                        // Marking bind_phone makes later phone taps go to PwdCheckFragment and
                        // unlocks the password change.
                        UserHelper.getInstance().rLogin?.userInfo?.bind_phone = 1
                    }
                }))
    }

    internal fun initBindWX() {
        view!!.findViewById<JumpLayout>(R.id.jl_wechat).content = if (UserHelper.getInstance().rLogin?.userInfo?.bind_weixin == 1) "已绑定" else "未绑定"
    }

    private fun logout() {
        onLogout()
    }

    private fun onLogout() {
        // rLogin is cleared before the event is posted, so OnLogout listeners already see the
        // logged-out state.
        UserHelper.getInstance().rLogin = null
        RxBus.getInstance().post(OnLogout())
        pop()
    }

    // Masks the 4th to 6th characters of the phone number with '*'
    private fun maskedPhone(str: String?): String {
        // A null or empty value gives "未绑定" rather than a masked string.
        return if (TextUtils.isEmpty(str)) {
            "未绑定"
        } else {
            val sb = StringBuffer()
            if (str != null) {
                for (i in 0 until str.length) {
                    // For example, "13812345678" becomes "138***45678". A five-character "12345"
                    // becomes "123**", because only indices up to its length are visited.
                    if (i < 3 || i > 5) sb.append(str[i]) else sb.append("*")
                }
            }
            sb.toString()
        }
    }
}
