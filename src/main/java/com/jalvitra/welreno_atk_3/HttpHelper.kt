/*
 * Routes the app's server calls through one shared HttpHelper, built once from the Retrofit
 * PhoneCallApi service held in Holder. Methods that take a parameter object pass it through
 * RxUtils.mapObservable and flatMap each emitted value into the matching api call. Parameterless
 * ones send an empty HashMap, subscribe on Schedulers.io and compose RxUtils.netCheck. uploadHead
 * instead builds its multipart body with HeadRequestMapper. thirdLogin makes no server call at
 * all.
 */
package com.jalvitra.welreno_atk_3

import android.app.Activity

import com.jalvitra.welreno_atk_3.network.Response
import com.jalvitra.welreno_atk_3.network.RetrofitProvider
import com.jalvitra.welreno_atk_3.network.RxUtils
import com.jalvitra.welreno_atk_3.phonecall.param.PCallList
import com.jalvitra.welreno_atk_3.phonecall.param.PCancel
import com.jalvitra.welreno_atk_3.phonecall.param.PConnect
import com.jalvitra.welreno_atk_3.phonecall.response.CallDoctor
import com.jalvitra.welreno_atk_3.phonecall.response.Coupon
import com.jalvitra.welreno_atk_3.phonecall.response.RConnect
import com.jalvitra.welreno_atk_3.user.LoginObservable
import com.jalvitra.welreno_atk_3.user.param.BindQQ
import com.jalvitra.welreno_atk_3.user.param.BindWX
import com.jalvitra.welreno_atk_3.user.param.PBalance
import com.jalvitra.welreno_atk_3.user.param.PBalancePay
import com.jalvitra.welreno_atk_3.user.param.PBindPhone
import com.jalvitra.welreno_atk_3.user.param.PChangePhone
import com.jalvitra.welreno_atk_3.user.param.PCheckPwd
import com.jalvitra.welreno_atk_3.user.param.PExist
import com.jalvitra.welreno_atk_3.user.param.PForget
import com.jalvitra.welreno_atk_3.user.param.PFund
import com.jalvitra.welreno_atk_3.user.param.PHead
import com.jalvitra.welreno_atk_3.user.param.PLogin
import com.jalvitra.welreno_atk_3.user.param.PPay
import com.jalvitra.welreno_atk_3.user.param.PRecharge
import com.jalvitra.welreno_atk_3.user.param.PRegister
import com.jalvitra.welreno_atk_3.user.param.PThirdLogin
import com.jalvitra.welreno_atk_3.user.param.PUserInfo
import com.jalvitra.welreno_atk_3.user.param.PVerification
import com.jalvitra.welreno_atk_3.user.pay.PWXRecharge
import com.jalvitra.welreno_atk_3.user.response.GlobalInfo
import com.jalvitra.welreno_atk_3.user.response.RBalance
import com.jalvitra.welreno_atk_3.user.response.RCountry
import com.jalvitra.welreno_atk_3.user.response.RExist
import com.jalvitra.welreno_atk_3.user.response.RFund
import com.jalvitra.welreno_atk_3.user.response.RLogin
import com.jalvitra.welreno_atk_3.user.response.RRecharge
import com.jalvitra.welreno_atk_3.user.response.WXPay
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

/**
 * 电话咨询帮助类。静态单例模式，保证对象唯一
 */
class HttpHelper private constructor(private val api: PhoneCallApi) {
    //region 优惠券
    val coupon: Observable<Response<Coupon>>
        get() = api.getCoupon(HashMap()).subscribeOn(Schedulers.io()).compose(RxUtils.netCheck())
    //endregion

    //region 电话咨询
    fun callList(callList: PCallList): Observable<Response<CallDoctor>> {
        // This is the shape most calls below share: the parameter object goes through
        // RxUtils.mapObservable, and each value it emits is handed to the api method, whose
        // Observable is flattened into the result.
        return RxUtils.mapObservable(callList).flatMap { api.callList(it) }
    }

    /**
     * Returns the raw ResponseBody rather than a parsed Response, so the caller gets the body
     * undecoded.
     */
    fun callList2(callList: PCallList): Observable<ResponseBody> {
        return RxUtils.mapObservable(callList).flatMap { api.callList2(it) }
    }
    //endregion

    //region 登录/注册
    fun login(login: PLogin): Observable<Response<RLogin>> {
        return RxUtils.mapObservable(login).flatMap { api.login(it) }
    }

    /**
     * This is a getter, not a stored value: each read builds a new Observable chain, as the coupon
     * getter does.
     */
    val userInfo: Observable<Response<RLogin>>
        get() = api.getUserInfo(HashMap()).subscribeOn(Schedulers.io()).compose(RxUtils.netCheck())


    /**
     * There is no parameter object, so mapObservable is skipped and an empty map is sent.
     */
    fun logout(): Observable<Response<Any>> {
        return api.logout(HashMap()).subscribeOn(Schedulers.io()).compose(RxUtils.netCheck())
    }

    fun phoneExists(exist: PExist): Observable<Response<RExist>> {
        return RxUtils.mapObservable(exist).flatMap { api.phoneExists(it) }
    }

    fun verification(verification: PVerification): Observable<Response<Any>> {
        return RxUtils.mapObservable(verification).flatMap { api.verificationCode(it) }
    }

    fun register(register: PRegister): Observable<Response<Any>> {
        return RxUtils.mapObservable(register).flatMap { api.register(it) }
    }

    fun forget(forget: PForget): Observable<Response<Any>> {
        return RxUtils.mapObservable(forget).flatMap { api.forget(it) }
    }
    //endregion

    //region USER
    fun uploadHead(head: PHead): Observable<Response<Any>> {
        // Observable.just captures head right away, but map runs after subscribeOn.
        // HeadRequestMapper therefore reads the file name, login and clock on an io thread when
        // the chain is subscribed. Its "ts" part is the time of subscribing, not of this call.
        return Observable.just(head).compose(RxUtils.netCheck()).subscribeOn(Schedulers.io()).map(HeadRequestMapper).flatMap { api.uploadHeadImg(it) }
    }

    fun setUserInfo(userInfo: PUserInfo): Observable<Response<Any>> {
        return RxUtils.mapObservable(userInfo).flatMap { api.setUserInfo(it) }
    }

    fun connect(connect: PConnect): Observable<Response<RConnect>> {
        return RxUtils.mapObservable(connect).flatMap { api.connectListen(it) }
    }

    fun cancel(cancel: PCancel): Observable<Response<Any>> {
        return RxUtils.mapObservable(cancel).flatMap { api.cancelListen(it) }
    }

    fun getFund(fund: PFund): Observable<Response<RFund>> {
        return RxUtils.mapObservable(fund).flatMap { api.getFund(it) }
    }

    fun getBalance(balance: PBalance): Observable<Response<RBalance>> {
        return RxUtils.mapObservable(balance).flatMap { api.getBalance(it) }
    }

    fun getRechargeId(recharge: PRecharge): Observable<Response<RRecharge>> {
        return RxUtils.mapObservable(recharge).flatMap { api.getRechargeId(it) }
    }

    fun wxRecharge(recharge: PWXRecharge): Observable<Response<WXPay>> {
        return RxUtils.mapObservable(recharge).flatMap { api.wxRecharge(it) }
    }

    fun wxPay(wxPay: PPay.PWxPay): Observable<Response<WXPay>> {
        return RxUtils.mapObservable(wxPay).flatMap { api.wxPay(it) }
    }

    fun aliPay(aliPay: PPay.PAliPay): Observable<Response<RRecharge>> {
        return RxUtils.mapObservable(aliPay).flatMap { api.aliPay(it) }
    }

    /**
     * Like the other payment calls, it only forwards the parameter object; the Response carries no
     * typed payload.
     */
    fun balancePay(balance: PBalancePay): Observable<Response<Any>> {
        return RxUtils.mapObservable(balance).flatMap { api.balancePay(it) }
    }

    fun bindPhone(bindPhone: PBindPhone): Observable<Response<RLogin>> {
        return RxUtils.mapObservable(bindPhone).flatMap { api.bindPhone(it) }
    }

    /**
     * Takes the same PThirdLogin type that thirdLogin emits, so the two can be chained.
     */
    fun thirdPartyLogin(login: PThirdLogin): Observable<Response<RLogin>> {
        return RxUtils.mapObservable(login).flatMap { api.thirdPartyLogin(it) }
    }

    fun bindWX(bindWX : BindWX): Observable<Response<Any>>{
        return RxUtils.mapObservable(bindWX).flatMap { api.bindWx(it) }
    }

    fun bindQQ(bindQQ : BindQQ): Observable<Response<Any>>{
        return RxUtils.mapObservable(bindQQ).flatMap { api.bindQQ(it) }
    }

    /**
     * Only constructs a LoginObservable for the activity and platform; no request to this server
     * is made here.
     */
    fun thirdLogin(activity: Activity, media: SHARE_MEDIA): Observable<PThirdLogin> {
        return LoginObservable(activity, media)
    }
    fun getGlobalInfo(): Observable<Response<GlobalInfo>>{
        // Unlike coupon and userInfo, netCheck is composed before subscribeOn here; subscription
        // still moves to the io scheduler either way.
        return api.getGlobalInfo(HashMap()).compose(RxUtils.netCheck()).subscribeOn(Schedulers.io())
    }
    fun countryList(): Observable<Response<RCountry>>{
        return api.countryList(HashMap()).compose(RxUtils.netCheck()).subscribeOn(Schedulers.io())
    }

    /**
     * 验证登录密码
     */
    fun checkPwd(checkPwd: PCheckPwd): Observable<Response<Any>>{
        // Same mapObservable-then-flatMap chain as the calls above; only the endpoint and the
        // Response payload type differ.
        return RxUtils.mapObservable(checkPwd).flatMap { api.checkPwd(it) }
    }

    fun changePhone(changePhone: PChangePhone): Observable<Response<Any>>{
        return RxUtils.mapObservable(changePhone).flatMap { api.changePhone(it) }
    }
    //endregion

    companion object {

        /**
         * The constructor is private, so every caller of getInstance shares the instance created
         * in Holder.
         */
        fun getInstance(): HttpHelper = Holder.INSTANCE
    }

    object Holder {
        /**
         * Kotlin initialises an object on its first access, so the Retrofit service is created
         * once, when Holder is first used.
         */
        val INSTANCE: HttpHelper = HttpHelper(RetrofitProvider.getRetrofit().create(PhoneCallApi::class.java))
    }
}
