/*
 * Declares the backend calls as Retrofit endpoints, relative to the base URL that RetrofitProvider
 * sets. Each one is a POST, and all but uploadHeadImg send a url-encoded form built from the given
 * map. Each answers with a cold Observable that does nothing until it is subscribed. Gson decodes
 * the body into the Response envelope with the named data type, except in callList2, which hands
 * back the raw body.
 */
package com.jalvitra.welreno_atk_3

import com.jalvitra.welreno_atk_3.network.Response
import com.jalvitra.welreno_atk_3.phonecall.response.CallDoctor
import com.jalvitra.welreno_atk_3.phonecall.response.Coupon
import com.jalvitra.welreno_atk_3.phonecall.response.RConnect
import com.jalvitra.welreno_atk_3.user.response.GlobalInfo
import com.jalvitra.welreno_atk_3.user.response.RBalance
import com.jalvitra.welreno_atk_3.user.response.RCountry
import com.jalvitra.welreno_atk_3.user.response.RExist
import com.jalvitra.welreno_atk_3.user.response.RFund
import com.jalvitra.welreno_atk_3.user.response.RLogin
import com.jalvitra.welreno_atk_3.user.response.RRecharge
import com.jalvitra.welreno_atk_3.user.response.WXPay

import io.reactivex.Observable

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap

/**
 * The backend's calls, as HttpHelper makes them: each takes the form fields of its parameter
 * object (RetrofitProvider adds the common ones) and answers the Response envelope.
 */
interface PhoneCallApi {
    @FormUrlEncoded @POST("api/getCoupon")
    fun getCoupon(@FieldMap map: Map<String, String>): Observable<Response<Coupon>>

    @FormUrlEncoded @POST("api/callList")
    fun callList(@FieldMap map: Map<String, String>): Observable<Response<CallDoctor>>

    /**
     * No converter runs here, so the caller parses the raw ResponseBody and must close it.
     */
    @FormUrlEncoded @POST("api/callList2")
    fun callList2(@FieldMap map: Map<String, String>): Observable<ResponseBody>

    /**
     * AppTest.registered sends userName, the EncryptUtils MD5 as passwd, country_code and
     * login_type "1"; the envelope's data decodes to RLogin.
     */
    @FormUrlEncoded @POST("api/login")
    fun login(@FieldMap map: Map<String, String>): Observable<Response<RLogin>>

    /**
     * getUserInfo, bindPhone and thirdPartyLogin answer with the same RLogin shape as login.
     */
    @FormUrlEncoded @POST("api/getUserInfo")
    fun getUserInfo(@FieldMap map: Map<String, String>): Observable<Response<RLogin>>

    /**
     * Any as the data type means only the envelope matters; any data that comes back decodes into
     * Gson's generic maps, lists or primitives.
     */
    @FormUrlEncoded @POST("api/logout")
    fun logout(@FieldMap map: Map<String, String>): Observable<Response<Any>>

    @FormUrlEncoded @POST("api/phoneExists")
    fun phoneExists(@FieldMap map: Map<String, String>): Observable<Response<RExist>>

    /**
     * AppTest.registered calls this with country_code, userName and smsAction "register" before
     * register, whose vcode is the code sent here.
     */
    @FormUrlEncoded @POST("api/verificationCode")
    fun verificationCode(@FieldMap map: Map<String, String>): Observable<Response<Any>>

    /**
     * The passwd sent here is the MD5 hex from EncryptUtils, the same value that login is later
     * given.
     */
    @FormUrlEncoded @POST("api/register")
    fun register(@FieldMap map: Map<String, String>): Observable<Response<Any>>

    @FormUrlEncoded @POST("api/forget")
    fun forget(@FieldMap map: Map<String, String>): Observable<Response<Any>>

    /**
     * Multipart, so the commonFields interceptor, which rewrites only FormBody, adds no common
     * fields to this call; each map value goes out as one part named by its key.
     */
    @Multipart @POST("api/uploadHeadImg")
    fun uploadHeadImg(@PartMap map: HashMap<String, RequestBody>): Observable<Response<Any>>

    @FormUrlEncoded @POST("api/setUserInfo")
    fun setUserInfo(@FieldMap map: Map<String, String>): Observable<Response<Any>>

    @FormUrlEncoded @POST("api/connectListen")
    fun connectListen(@FieldMap map: Map<String, String>): Observable<Response<RConnect>>

    @FormUrlEncoded @POST("api/cancelListen")
    fun cancelListen(@FieldMap map: Map<String, String>): Observable<Response<Any>>

    @FormUrlEncoded @POST("api/getFund")
    fun getFund(@FieldMap map: Map<String, String>): Observable<Response<RFund>>

    @FormUrlEncoded @POST("api/getBalance")
    fun getBalance(@FieldMap map: Map<String, String>): Observable<Response<RBalance>>

    /**
     * rechargeId from this answer is what BalanceTest's credit passes to alipayNotify as
     * out_trade_no.
     */
    @FormUrlEncoded @POST("api/getRechargeId")
    fun getRechargeId(@FieldMap map: Map<String, String>): Observable<Response<RRecharge>>

    /**
     * This answers with the same WXPay shape as wxPay below; the two differ only in path and in
     * the fields the caller puts in the map.
     */
    @FormUrlEncoded @POST("api/wxRecharge")
    fun wxRecharge(@FieldMap map: Map<String, String>): Observable<Response<WXPay>>

    @FormUrlEncoded @POST("api/wxPay")
    fun wxPay(@FieldMap map: Map<String, String>): Observable<Response<WXPay>>

    /**
     * This answers with the same RRecharge shape as getRechargeId.
     */
    @FormUrlEncoded @POST("api/aliPay")
    fun aliPay(@FieldMap map: Map<String, String>): Observable<Response<RRecharge>>

    @FormUrlEncoded @POST("api/balancePay")
    fun balancePay(@FieldMap map: Map<String, String>): Observable<Response<Any>>

    @FormUrlEncoded @POST("api/bindPhone")
    fun bindPhone(@FieldMap map: Map<String, String>): Observable<Response<RLogin>>

    @FormUrlEncoded @POST("api/thirdPartyLogin")
    fun thirdPartyLogin(@FieldMap map: Map<String, String>): Observable<Response<RLogin>>

    @FormUrlEncoded @POST("api/bindWx")
    fun bindWx(@FieldMap map: Map<String, String>): Observable<Response<Any>>

    @FormUrlEncoded @POST("api/bindQQ")
    fun bindQQ(@FieldMap map: Map<String, String>): Observable<Response<Any>>

    @FormUrlEncoded @POST("api/getGlobalInfo")
    fun getGlobalInfo(@FieldMap map: Map<String, String>): Observable<Response<GlobalInfo>>

    @FormUrlEncoded @POST("api/countryList")
    fun countryList(@FieldMap map: Map<String, String>): Observable<Response<RCountry>>

    @FormUrlEncoded @POST("api/checkPwd")
    fun checkPwd(@FieldMap map: Map<String, String>): Observable<Response<Any>>

    @FormUrlEncoded @POST("api/changePhone")
    fun changePhone(@FieldMap map: Map<String, String>): Observable<Response<Any>>
}
