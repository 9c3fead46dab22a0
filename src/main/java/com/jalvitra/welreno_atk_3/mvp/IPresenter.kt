/*
 * Contract for presenters: view attach and detach, a teardown hook, and model creation.
 */
package com.jalvitra.welreno_atk_3.mvp

/**
 * Presenter基类
 */
interface IPresenter<V : IView, M : IModel> {
    fun attachView(view: V)

    fun detachView()

    fun onViewDestroy()

    fun createModel(): M
}
