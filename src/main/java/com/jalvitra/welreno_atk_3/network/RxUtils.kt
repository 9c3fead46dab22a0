/*
 * Builds RxJava 2 pieces for network calls. netCheck replaces the upstream with a ConnectException
 * error when offline, and mapObservable applies it before converting a bean to a string map.
 * handleResult and resultData treat code 0 as success and turn other codes into an ApiThrowable
 * carrying msg, passing on the whole Response or only its data.
 */
package com.jalvitra.welreno_atk_3.network

import com.jalvitra.welreno_atk_3.util.NetWorkUtils
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.schedulers.Schedulers
import java.net.ConnectException

object RxUtils {

    @JvmStatic
    fun <T> mapObservable(bean: T): Observable<Map<String, String>> {
        // subscribeOn(io) makes bean2Map run on an io thread; when offline, the error from
        // netCheck skips map entirely.
        return Observable.just(bean)
            .compose(netCheck())
            .subscribeOn(Schedulers.io())
            .map { bean -> MapUtils.bean2Map(bean) }
    }

    /**
     * 判断网络情况
     */
    @JvmStatic
    fun <T> netCheck(): ObservableTransformer<T, T> {
        // Connectivity is read when compose applies this transformer at chain assembly, not at
        // each subscription.
        return ObservableTransformer { upstream ->
            if (NetWorkUtils.isConnected()) {
                upstream
            } else {
                Observable.error(ConnectException())
            }
        }
    }

    /**
     * 对返回结果判断
     */
    @JvmStatic
    fun <T> handleResult(): ObservableTransformer<Response<T>, Response<T>> {
        return ObservableTransformer { upstream ->
            upstream.flatMap { result ->
                if (result.code == 0) {
                    Observable.just(result)
                } else {
                    Observable.error<Response<T>>(ApiThrowable(result.msg))
                }
            }
        }
    }

    /**
     * 剥离Response对象 直接返回data
     */
    @JvmStatic
    fun <T> resultData(): ObservableTransformer<Response<T>, T> {
        return ObservableTransformer { upstream ->
            upstream.flatMap { result ->
                if (result.code == 0) {
                    Observable.just(result.data)
                } else {
                    Observable.error<T>(ApiThrowable(result.msg))
                }
            }
        }
    }
}
