/*
 * UserHelper is a single shared instance that holds the logged-in session (RLogin), keeping it in
 * memory and mirroring it to local storage through SpHelper. login, getUserInfo, setUserInfo and
 * uploadHead build Rx chains that call HttpHelper and unwrap the server reply with
 * RxUtils.resultData. They then store or patch the session and switch to the main thread before
 * posting OnUserInfo on RxBus, so subscribers receive the event on the UI thread. connect checks
 * the listener's state, the login and the bound phone before it requests a call, then sends each
 * response code to a dialog, a screen or a toast.
 */
package com.jalvitra.welreno_atk_3.user

import android.text.TextUtils
import com.jalvitra.welreno_atk_3.BaseFragment
import com.jalvitra.welreno_atk_3.HttpHelper
import com.jalvitra.welreno_atk_3.RxBus
import com.jalvitra.welreno_atk_3.SpHelper
import com.jalvitra.welreno_atk_3.ToastConsumer
import com.jalvitra.welreno_atk_3.ToastHelper
import com.jalvitra.welreno_atk_3.commonui.CommonDialog
import com.jalvitra.welreno_atk_3.event.OnUserInfo
import com.jalvitra.welreno_atk_3.network.RxUtils
import com.jalvitra.welreno_atk_3.network.Response
import com.jalvitra.welreno_atk_3.phonecall.PhoneCallDialog
import com.jalvitra.welreno_atk_3.phonecall.param.PConnect
import com.jalvitra.welreno_atk_3.phonecall.response.RConnect
import com.jalvitra.welreno_atk_3.phonecall.response.TellData
import com.jalvitra.welreno_atk_3.user.param.PHead
import com.jalvitra.welreno_atk_3.user.param.PLogin
import com.jalvitra.welreno_atk_3.user.param.PUserInfo
import com.jalvitra.welreno_atk_3.user.pay.PayFragment
import com.jalvitra.welreno_atk_3.user.response.RLogin
import com.jalvitra.welreno_atk_3.util.EncryptUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import me.yokeyword.fragmentation.SupportFragment
import java.io.File

class UserHelper private constructor() {
    /**
     * While the field is null, every read asks SpHelper again. The setter writes both memory and
     * local storage, so assigning null also passes null to putUserInfoToLocal.
     */
    var rLogin: RLogin? = null
        get() = if (field != null) field else SpHelper.instance.getUserInfoFromLocal()
        set(rLogin) {
            field = rLogin
            SpHelper.instance.putUserInfoToLocal(rLogin)
        }

    /**
     * A session from either memory or storage counts as logged in. Otherwise LoginWayFragment is
     * started in SINGLETASK mode and false is returned.
     */
    fun checkLogin(fragment: SupportFragment): Boolean {
        if (rLogin == null) {
            fragment.start(LoginWayFragment.newInstance(), SupportFragment.SINGLETASK)
            return false
        }
        return true
    }

    /**
     * Asks storage directly and ignores the in-memory field.
     */
    fun hasLoginData(): Boolean {
        return SpHelper.instance.hasLoginData()
    }

    fun login(countryCode: String, phone: String, password: String?, type: Int, vcode: String?): Observable<RLogin> {
        // Building PLogin inside create defers the MD5 hashing until subscription, and subscribeOn
        // moves that work to the io scheduler.
        return Observable.create<PLogin> { emitter ->
            val login = PLogin()
            login.country_code = countryCode
            login.userName = phone
            // A null password stays null rather than being hashed, so a request that relies on
            // vcode can be sent.
            login.passwd = if (password == null) null else EncryptUtils.encryptMD5ToString(password)
            login.login_type = type
            login.vcode = vcode
            emitter.onNext(login)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
                .flatMap<RLogin> { pLogin -> HttpHelper.getInstance().login(pLogin).compose(RxUtils.resultData<RLogin>()) }
                .doOnNext { rLogin -> getInstance().rLogin = rLogin }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { rLogin -> RxBus.getInstance().post(OnUserInfo(rLogin)) }
    }

    /**
     * The reply body is cast to a map and its "url" entry to String. A body of another shape, or a
     * missing url, makes the stream fail. The new url is written onto the cached object without
     * going through the rLogin setter.
     */
    fun uploadHead(path: String): Observable<String> {
        return Observable.just(path)
                .map { File(it) }
                .flatMap<Any> { file -> HttpHelper.getInstance().uploadHead(PHead(file)).compose(RxUtils.resultData<Any>()) }
                .flatMap { body -> Observable.just((body as Map<*, *>)["url"] as String) }
                .doOnNext({ s ->
                    rLogin?.userInfo?.head = s
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { s -> RxBus.getInstance().post(OnUserInfo(rLogin!!)) }
    }

    fun getUserInfo(): Observable<RLogin> {
        return HttpHelper.getInstance().userInfo
                .compose(RxUtils.resultData<RLogin>())
                .doOnNext { rLogin -> this@UserHelper.rLogin = rLogin }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { login -> RxBus.getInstance().post(OnUserInfo(login)) }
    }

    /**
     * The update's own reply is discarded, and the session is fetched again so that the cache and
     * the OnUserInfo event reflect the server.
     */
    fun setUserInfo(userInfo: PUserInfo): Observable<RLogin> {
        return HttpHelper.getInstance().setUserInfo(userInfo)
                .compose(RxUtils.resultData<Any>())
                .flatMap { getUserInfo() }
    }

    /**
     * Returns null whenever the request is not sent; otherwise it returns the subscription's
     * Disposable, which the caller can dispose.
     */
    fun connect(fragment: BaseFragment, tellData: TellData): Disposable? {
        // online is compared as an Int but status as a String, so a status of "1" is needed to go
        // on.
        if (tellData.online != 1) {
            ToastHelper.show("聆听者不在线哦")
            return null
        } else if (tellData.status != "1") {
            ToastHelper.show("TA正在通话哦")
            return null
        } else {
            // checkLogin has already opened the login screen when it fails, so this branch only
            // returns null.
            if (getInstance().checkLogin(fragment)) {
                val rLogin = getInstance().rLogin
                val phone = rLogin?.userInfo?.phone

                // isEmpty treats both a null phone and "" as unbound.
                if (TextUtils.isEmpty(phone)) {
                    /*没绑定手机号的情况下，需要先绑定手机号*/
                    CommonDialog(fragment.activity)
                            .setTitle("")
                            .setMessage("电话连接需要绑定手机哦~")
                            .setRightClick("果断绑定") { v -> fragment.start(InputFragment.newInstance("wxbind")) }
                            .setLeftOnclick("忍痛放弃") { v -> }
                            .show()
                    return null
                } else {
                    // The progress dialog is shown on subscribe and hidden after success or error.
                    // Stream errors go to ToastConsumer, while non-zero response codes are handled
                    // below.
                    return HttpHelper.getInstance().connect(PConnect(tellData.id))
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(Consumer<Disposable> { disposable -> fragment.showProgressDialog() })
                            .doAfterTerminate(Action { fragment.dismissProgressDialog() })
                            .subscribe(Consumer<Response<RConnect>> { response ->
                                when (response.code) {
                                    0 -> {
                                        val fragmentManager = fragment.fragmentManager
                                        // The call dialog is shown only while fragmentManager is
                                        // non-null.
                                        fragmentManager?.let { PhoneCallDialog.newInstance(tellData.head, response.data.call_id).show(fragmentManager, "call") }
                                    }
                                    // This code opens the same "wxbind" input screen that the
                                    // unbound-phone dialog offers.
                                    100008 -> fragment.start(InputFragment.newInstance("wxbind"))
                                    100007 -> {
                                        // The needRecharge value is both shown in the message and
                                        // passed to PayFragment as the amount.
                                        val money = response.data.needRecharge
                                        CommonDialog(fragment.activity)
                                                .setMessage("本次连接，已优惠" + response.data.coupon_money + "，"
                                                        + "最低只需充值" + money + "元噢～")
                                                .setLeftOnclick("放弃") { v -> }
                                                .setRightClick("充值") { v -> fragment.start(PayFragment.newInstance(PayFragment.TYPE_RECHARGE, money)) }
                                                .show()
                                    }
                                    else -> ToastHelper.show(response.msg)
                                }
                            }, ToastConsumer(fragment))
                }
            } else {
                return null
            }

        }
    }

    /**
     * The nested object is initialised on first access, so UserHelper is created lazily and
     * exactly once through the JVM's class initialisation.
     */
    object Holder {
        val INSTANCE = UserHelper()
    }

    companion object {
        private val TOKEN = "access_token"
        private val UID = "uid"
        private val PHONE = "phone"
        fun getInstance(): UserHelper = Holder.INSTANCE
    }
}
