/*
 * Wraps WeChat Pay and Alipay client payments as RxJava Observables that emit one PayStatus on
 * success or an error otherwise. For WeChat, it checks the installed WeChat API level, listens on
 * RxBus for a WXPayEvent, and then sends a PayReq built from the server-provided option. The
 * WeChat outcome arrives later through that bus event. For Alipay, it builds a quoted key-value
 * order string, signs it with SHA1-with-RSA using the private key in AliPayBean, and hands it to
 * PayTask.payV2, which blocks until a result returns.
 */
package com.jalvitra.welreno_atk_3.user.pay

import android.app.Activity
import android.content.Context

import com.alipay.sdk.app.PayTask
import com.jalvitra.welreno_atk_3.CustomThrowable
import com.jalvitra.welreno_atk_3.RxBus
import com.jalvitra.welreno_atk_3.user.response.WXPay
import com.jalvitra.welreno_atk_3.util.Base64
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.URLEncoder
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.PKCS8EncodedKeySpec

object RxPay{
    private val ALGORITHM = "RSA"

    /**
     * Signature algorithm used by sign; the key itself is parsed with ALGORITHM through the BC
     * provider.
     */
    private val SIGN_ALGORITHMS = "SHA1WithRSA"

    private val DEFAULT_CHARSET = "UTF-8"

    fun wxPay(context: Context, option: WXPay.WXOption): Observable<PayStatus> {
        // The subscribeOn below runs the API check and sendReq on the io scheduler rather than the
        // subscriber's thread.
        return Observable.create<PayStatus> { e ->
            val msgApi = WXAPIFactory.createWXAPI(context, null)
            // lowest WeChat API level that supports payment
            if(msgApi.wxAppSupportAPI < Build.PAY_SUPPORTED_SDK_INT){
                // Returns before any bus subscription or request is made.
                e.onError(CustomThrowable("目前您的微信版本过低或未安装微信，需要安装微信才能使用"))
                e.onComplete()
                return@create
            }

            var disposable: Disposable? = null
            // The bus subscription is made before sendReq so an event posted in response cannot
            // arrive unheard. The disposable is a var so each callback can cancel this
            // subscription after the first event.
            disposable = RxBus.getInstance().toObservable(WXPayEvent::class.java)
                    .map { it.status }
                    .subscribe({
                        // An unsuccessful WXPayEvent becomes an error, so onNext only ever carries
                        // successful statuses.
                        if (it.success){
                            e.onNext(it)
                        }else {
                            e.onError(CustomThrowable(""))
                        }
                        e.onComplete()
                        disposable?.dispose()
                    },{
                        e.onError(it)
                        e.onComplete()
                        disposable?.dispose()
                    })
            msgApi.registerApp("WECHAT_APP_ID")
            val req = PayReq()
            req.appId = option.appid
            req.partnerId = option.partnerid
            req.prepayId = option.prepayid
            // This package value is fixed, while every other field is copied unchanged from the
            // server-built option, including its sign.
            req.packageValue = "Sign=WXPay"
            req.nonceStr = option.noncestr
            req.timeStamp = option.timestamp
            req.sign = option.sign
            // sendReq only hands off the request; the result comes back later as a WXPayEvent on
            // the bus.
            msgApi.sendReq(req)

        }.subscribeOn(Schedulers.io())
    }

    fun aliPay(activity: Activity, aliPayBean: AliPayBean): Observable<PayStatus> {
        // There is no subscribeOn here and payV2 blocks, so emission happens on whatever thread
        // subscribes.
        return Observable.create<PayStatus> { e ->
            val alipay = PayTask(activity)
            val orderInfo = getOrderInfo(aliPayBean)
            // A Base64 signature may contain +, / or =, so it is URL-encoded before being quoted
            // into the body. Exceptions thrown by sign reach subscribers through onError.
            val encode = URLEncoder.encode(sign(orderInfo, aliPayBean.aliInfo.alirsakey), "UTF-8")
            val body = orderInfo + "&sign=\"" + encode + "\"&sign_type=\"RSA\""
            val result = alipay.payV2(body, true);
            val payResult = PayResult(result)

            // Only resultStatus "9000" counts as success; any other status errors with the
            // result's memo as its message.
            if ("9000" == payResult.resultStatus) {
                e?.onNext(PayStatus(success = true))
            } else {
                e?.onError(CustomThrowable(payResult.memo))
            }
            e?.onComplete()
        }
    }

    /**
     * create the order info. 创建订单信息
     */
    internal fun getOrderInfo(aliPayBean: AliPayBean): String {
        // Each value is wrapped in double quotes and pairs are joined by &. For example,
        // outTradeNo 42 and price 0.01 yield out_trade_no="42" and total_fee="0.01". This exact
        // string is what sign covers.
        val orderInfo = "partner=" + '"' + aliPayBean.aliInfo.alipayPartner + '"' +
                "&" +
                "seller_id=" + '"' + aliPayBean.aliInfo.alipaySellerEmail + '"' +
                "&" +
                "out_trade_no=" + '"' + aliPayBean.outTradeNo + '"' +
                "&" +
                "subject=" + '"' + aliPayBean.name + '"' +
                "&" +
                "body=" + '"' + aliPayBean.description + '"' +
                "&" +
                "total_fee=" + '"' + aliPayBean.price + '"' +
                "&" +
                "notify_url=" + '"' + aliPayBean.aliInfo.alipayNotifyUrl + '"' +
                "&" +
                "service=\"mobile.securitypay.pay\"" +
                "&" +
                "payment_type=\"1\"" +
                "&" +
                "_input_charset=\"utf-8\"" +
                "&" +
                "it_b_pay=\"30m\"" +
                "&" +
                "return_url=\"m.alipay.com\""

        return orderInfo
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class,
            SignatureException::class, InvalidKeySpecException::class)
    internal fun sign(content: String, privateKey: String): String {
        // privateKey must be Base64 text of a PKCS#8-encoded RSA key; a malformed key throws
        // InvalidKeySpecException.
        val priPKCS8 = PKCS8EncodedKeySpec(
                Base64.decode(privateKey))

        // The BC provider is requested by name; if it is not registered, this throws
        // NoSuchProviderException.
        val keyf = KeyFactory.getInstance(ALGORITHM, "BC")

        val priKey: PrivateKey = keyf.generatePrivate(priPKCS8)

        val signature = Signature
                .getInstance(SIGN_ALGORITHMS)

        signature.initSign(priKey)
        // The UTF-8 bytes are signed, matching the utf-8 _input_charset declared in the order
        // string.
        signature.update(content.toByteArray(Charset.forName(DEFAULT_CHARSET)))

        val signed = signature.sign()

        // The raw signature bytes are returned as Base64 text, which aliPay then URL-encodes.
        return Base64.encode(signed)
    }
}
