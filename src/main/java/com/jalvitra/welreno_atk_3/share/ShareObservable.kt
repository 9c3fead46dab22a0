/*
 * Wraps one share request as an RxJava Observable of the platform that reported a result.
 * Subscribing on the main thread creates a Listener, which serves both as the Disposable handed to
 * the observer and as the SDK callback. The share then starts, either through the platform panel
 * or directly, and each SDK callback is forwarded to the observer through that Listener.
 * Subscribing from any other thread ends at once with an error.
 */
package com.jalvitra.welreno_atk_3.share

import android.os.Looper
import com.jalvitra.welreno_atk_3.CustomThrowable
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable
import io.reactivex.disposables.Disposables

class ShareObservable internal constructor(private var shareAction: ShareAction, private val panel: Boolean) : Observable<SHARE_MEDIA>() {

    override fun subscribeActual(observer: Observer<in SHARE_MEDIA>?) {
        if (!checkMainThread(observer)) return
        val listener = Listener(observer)
        observer?.onSubscribe(listener)
        // The action returned by setCallback replaces the stored one, so each subscription binds
        // the same action to its own new listener.
        shareAction = shareAction.setCallback(listener)
        if (panel) shareAction.open()
        else shareAction.share()
    }

    private fun checkMainThread(observer: Observer<*>?): Boolean {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // An empty Disposable goes out before onError because RxJava requires onSubscribe to
            // be the first signal an observer gets.
            observer?.onSubscribe(Disposables.empty())
            observer?.onError(IllegalStateException("Expected to be called on the main thread but was " + Thread.currentThread().name))
            return false
        }
        return true
    }

    internal class Listener(private val observer: Observer<in SHARE_MEDIA>?) : MainThreadDisposable(), UMShareListener {

        override fun onResult(platform: SHARE_MEDIA?) {
            // A null platform is dropped, and so is every event once disposed. Nothing here ever
            // completes the stream.
            if (platform != null && !isDisposed) observer?.onNext(platform)
        }

        override fun onCancel(platform: SHARE_MEDIA?) {
            // Cancellation is reported as an error, which ends the stream; if the platform is null
            // it is ignored.
            if (platform != null && !isDisposed) observer?.onError(CustomThrowable("已取消分享"))
        }

        override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {
            if (throwable != null && !isDisposed) observer?.onError(throwable)
        }

        override fun onStart(platform: SHARE_MEDIA?) {
            // onSubscribe has reached the observer already, from subscribeActual.
        }

        override fun onDispose() {

        }
    }
}
