/*
 * Offers the ways to sign in: phone login, registration, the main screen without logging in, or a
 * WeChat or QQ login. initDataAndEvent wires each button and subscribes to OnUserInfo events,
 * popping this page when one arrives. loginByThird gets third-party authorization, exchanges it
 * for a login result on the IO scheduler, stores it in UserHelper and posts OnUserInfo on the main
 * thread, the same event the subscription waits for.
 */
package com.jalvitra.welreno_atk_3.user

import android.widget.TextView

import com.jalvitra.welreno_atk_3.BaseFragment
import com.jalvitra.welreno_atk_3.HttpHelper
import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.RxBus
import com.jalvitra.welreno_atk_3.ToastConsumer
import com.jalvitra.welreno_atk_3.event.OnUserInfo
import com.jalvitra.welreno_atk_3.main.MainFragment
import com.jalvitra.welreno_atk_3.network.RxUtils
import com.jalvitra.welreno_atk_3.user.phonelogin.LoginFragment
import com.jalvitra.welreno_atk_3.widgets.RoundCornerButton
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.yokeyword.fragmentation.ISupportFragment

/**
 * 登录方式页面
 */
class LoginWayFragment : BaseFragment() {
    companion object {
        fun newInstance(): LoginWayFragment {
            return LoginWayFragment()
        }
    }

    override fun initDataAndEvent() {
        //取消登录
        view!!.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            pop()
        }
        //逛一逛
        view!!.findViewById<TextView>(R.id.tv_walk_around).setOnClickListener {
            start(MainFragment.newInstance(), ISupportFragment.SINGLETASK)
        }
        //通过手机登录
        view!!.findViewById<RoundCornerButton>(R.id.login_phone).setOnClickListener {
            start(LoginFragment.newInstance())
        }

        //去注册
        view!!.findViewById<TextView>(R.id.tv_register).setOnClickListener {
            start(InputFragment.newInstance("register"))
        }
        //通过微信登录
        view!!.findViewById<RoundCornerButton>(R.id.login_wechat).setOnClickListener {
            loginByThird(SHARE_MEDIA.WEIXIN)
        }
        //通过qq登录
        view!!.findViewById<RoundCornerButton>(R.id.login_qq).setOnClickListener {
            loginByThird(SHARE_MEDIA.QQ)
        }

        // Any OnUserInfo event closes this page, including the one loginByThird posts on success;
        // an error ends this subscription silently.
        val disposable = RxBus.getInstance().toObservable(OnUserInfo::class.java)
                .subscribe({
                    pop()
                }, {
                    //do nothing
                })
        addDisposable(disposable)
    }

    /**
     * 根据第三方登录
     */
    private fun loginByThird(type: SHARE_MEDIA) {
        //获取第三方的授权信息
        var disposable = HttpHelper.getInstance().thirdLogin(_mActivity, type)
                .doOnSubscribe { showProgressDialog() }
                .doAfterTerminate { dismissProgressDialog() }
                .observeOn(Schedulers.io())
                .flatMap {
                    //根据第三方授权信息进行登录
                    HttpHelper.getInstance().thirdPartyLogin(it)
                }
                .compose(RxUtils.resultData())
                .doOnNext {
                    // Runs before subscribe, so the result is already in UserHelper when
                    // OnUserInfo is posted.
                    UserHelper.getInstance().rLogin = it
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    RxBus.getInstance().post(OnUserInfo(it))
                }, ToastConsumer(this))
        addDisposable(disposable)
    }

    override fun layoutResId() = R.layout.fragment_login_way
}
