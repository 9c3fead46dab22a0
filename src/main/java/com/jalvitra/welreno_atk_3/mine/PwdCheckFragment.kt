/*
 * Re-checks the user's password before allowing a phone change: the entered text is checked
 * locally, sent through HttpHelper.checkPwd and unwrapped by RxUtils.resultData, and on success
 * this screen is replaced by ChangePhoneFragment. A progress dialog covers the request, and
 * failures go to ToastConsumer.
 */
package com.jalvitra.welreno_atk_3.mine

import android.text.TextUtils
import android.widget.EditText
import com.jalvitra.welreno_atk_3.BaseFragment
import com.jalvitra.welreno_atk_3.HttpHelper
import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.ToastConsumer
import com.jalvitra.welreno_atk_3.ToastHelper
import com.jalvitra.welreno_atk_3.network.RxUtils
import com.jalvitra.welreno_atk_3.user.param.PCheckPwd
import com.jalvitra.welreno_atk_3.widgets.AppBar
import com.jalvitra.welreno_atk_3.widgets.RoundCornerButton
import io.reactivex.android.schedulers.AndroidSchedulers

class PwdCheckFragment : BaseFragment() {

    override fun initDataAndEvent() {
        view!!.findViewById<AppBar>(R.id.app_bar).setOnBackClickListener { pop() }
        view!!.findViewById<RoundCornerButton>(R.id.rcb_next)
                .setOnClickListener {
                    val password = view!!.findViewById<EditText>(R.id.et_pwd).text.toString()
                    // An empty field shows a toast and returns early, so no request is sent and no
                    // dialog appears.
                    if (TextUtils.isEmpty(password)) {
                        ToastHelper.show("请输入密码")
                        return@setOnClickListener
                    }

                    // Results are observed on the main thread because both the navigation and the
                    // error toast touch the UI; doAfterTerminate hides the dialog after success
                    // and error alike.
                    addDisposable(HttpHelper.getInstance()
                            .checkPwd(PCheckPwd(password))
                            .compose(RxUtils.resultData())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe { showProgressDialog() }
                            .doAfterTerminate { dismissProgressDialog() }
                            .subscribe({ startWithPop(ChangePhoneFragment.newInstance()) }, ToastConsumer(this)))

                }
    }

    override fun layoutResId(): Int {
        return R.layout.fragment_pwdcheck
    }

    companion object {
        fun newInstance() = PwdCheckFragment()
    }
}
