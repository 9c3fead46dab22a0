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
        // Off the main thread it emits an error and makes no SDK calls.
        if(!checkMainThread(observer)) return
        val listener = Listener(observer)
        // Handed to the observer before any SDK call, so it can be disposed while authorization is
        // pending.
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

        override fun onStart(p0: SHARE_MEDIA?) {

        }

        override fun onComplete(p0: SHARE_MEDIA?, p1: Int, p2: MutableMap<String, String>?) {
            // Emits, then completes, only when both platform and data are present.
            if(p0 != null && p2 != null){
                val pThirdLogin = PThirdLogin()
                pThirdLogin.apply {
                    openid = p2["uid"]
                    nickname = p2["name"]
                    headimgurl = p2["iconurl"]
                    city = p2["city"]
                    // Only the value "男" maps to "1"; any other or missing gender becomes "2".
                    sex = if(p2["gender"].equals("男")) "1" else "2"
                    when(p0){
                        SHARE_MEDIA.QQ -> login_type = "QQ"
                        SHARE_MEDIA.WEIXIN -> {
                            // For WeChat the uid is also stored as unionid.
                            unionid = p2["uid"]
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

        override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
            // A user cancel is delivered as an error.
            observer?.onError(CustomThrowable("已取消授权"))
        }

        override fun onError(p0: SHARE_MEDIA?, p1: Int, p2: Throwable?) {
            if(p2 != null){
                observer?.onError(p2)
            }
        }

    }


}
