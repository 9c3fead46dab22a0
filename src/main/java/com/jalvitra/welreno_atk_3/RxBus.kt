/*
 * Routes events from any thread to subscribers, filtered by event class, through one process-wide
 * subject.
 */
package com.jalvitra.welreno_atk_3

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * 事件总线：post 的事件发给此刻订阅了该类型的每个订阅者。
 */
class RxBus private constructor() {
    /**
     * toSerialized lets post be called from several threads at once without breaking the rule that
     * onNext calls must not overlap.
     */
    private val bus = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) {
        bus.onNext(event)
    }

    fun <T> toObservable(eventType: Class<T>): Observable<T> = bus.ofType(eventType)

    object Holder {
        val INSTANCE = RxBus()
    }

    companion object {
        @JvmStatic
        fun getInstance(): RxBus = Holder.INSTANCE
    }
}
