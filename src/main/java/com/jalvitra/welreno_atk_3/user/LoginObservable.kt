/*
 * Wraps a social-login SDK's authorization callbacks as an Observable that emits one PThirdLogin
 * built from the returned user fields and then completes. Subscription must happen on the main
 * thread; otherwise the observer gets an IllegalStateException and no SDK call is made. One
 * Listener object serves both as the observer's disposable and as the callback for the two SDK
 * calls, so every result from them arrives in its methods. Cancellation and SDK errors reach the
 * observer as onError.
 */
package com.jalvitra.welreno_atk_3.user

import android.app.Activity
import android.os.Looper

import com.jalvitra.welreno_atk_3.CustomThrowable
import com.jalvitra.welreno_atk_3.user.param.PThirdLogin
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

/**
 * 友盟登陆的自定义Observable,
 */
class LoginObservable(val activity: Activity, private val media: SHARE_MEDIA):Observable<PThirdLogin>(){
    override fun subscribeActual(observer: Observer<in PThirdLogin>?) {
        if(!checkMainThread(observer)) return
        // The same listener receives the callbacks of both the delete call and the fetch call
        // below.
        val listener = Listener(observer)
        observer?.onSubscribe(listener)
        //删除登陆信息
        UMShareAPI.get(activity).deleteOauth(activity,media,listener)
        //获取用户授权信息
        UMShareAPI.get(activity).getPlatformInfo(activity,media,listener)
    }

    private fun checkMainThread(observer: Observer<*>?): Boolean {
        if(Looper.myLooper() != Looper.getMainLooper()) {
            observer?.onError(IllegalStateException("Expected to be called on the main thread but was " + Thread.currentThread().name));
            return false;
        }else{
            return true
        }
    }

    private class Listener(private val observer: Observer<in PThirdLogin>?): MainThreadDisposable(), UMAuthListener {
        override fun onDispose() {

        }

        override fun onStart(platform: SHARE_MEDIA?) {

        }

        /**
         * Maps SDK keys onto fields: uid becomes openid, and also unionid for WEIXIN, while name,
         * iconurl and city copy across directly.
         */
        override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
            // Emits, then completes, only when both platform and data are present.
            if(platform != null && data != null){
                val pThirdLogin = PThirdLogin()
                pThirdLogin.apply {
                    openid = data["uid"]
                    nickname = data["name"]
                    headimgurl = data["iconurl"]
                    city = data["city"]
                    // Any gender value other than the one compared, including a missing key, gives
                    // sex 2.
                    sex = if(data["gender"].equals("男")) "1" else "2"
                    // For platforms other than QQ and WEIXIN, login_type stays unset, yet the
                    // object is still emitted.
                    when(platform){
                        SHARE_MEDIA.QQ -> login_type = "QQ"
                        SHARE_MEDIA.WEIXIN -> {
                            unionid = data["uid"]
                            login_type = "weixin"
                        }
                        else -> {
                            //其余的类型待定,目前只提供QQ和微信
                        }
                    }
                }
                observer?.onNext(pThirdLogin)
                observer?.onComplete()
            }
        }

        override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
            // Cancellation reaches the observer as an error carrying a message, not as completion.
            observer?.onError(CustomThrowable("已取消授权"))
        }

        override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
            // A null throwable is dropped, so this callback then gives the observer no terminal
            // event.
            if(t != null){
                observer?.onError(t)
            }
        }

    }


}
