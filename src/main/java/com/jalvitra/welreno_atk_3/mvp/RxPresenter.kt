/*
 * Presenter base that gathers RxJava subscriptions in one CompositeDisposable so they can be
 * disposed together. onViewDestroy detaches the view first, then clears the container.
 */
package com.jalvitra.welreno_atk_3.mvp

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * RxJava的Presenter基类
 */
abstract class RxPresenter<V : IView, M : IModel>(view: V) : BasePresenter<V, M>(view) {

    private val compositeDisposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }


    override fun onViewDestroy() {
        detachView()
        clearDisposable()
    }

    /**
     * 将Disposable添加到CompositeDisposable中
     */
    fun addDisposable(d: Disposable) {
        compositeDisposable.add(d)
    }

    /**
     * 将已添加到CompositeDisposable中的Disposable移除
     */
    fun removeDisposable(d: Disposable) {
        compositeDisposable.remove(d)
    }

    private fun clearDisposable() {
        // clear disposes every added Disposable but leaves the container usable, so later
        // addDisposable calls still take effect.
        compositeDisposable.clear()
    }
}
