/*
 * Holds the attached view, which detachView clears to null, and a model that createModel builds
 * lazily on first access.
 */
package com.jalvitra.welreno_atk_3.mvp

/**
 * Presenter基类
 */
open abstract class BasePresenter<V : IView, M : IModel> : IPresenter<V, M> {
    protected var view: V? = null

    protected val model: M by lazy {
        createModel()
    }

    constructor(view: V) {
        attachView(view)
    }

    override fun attachView(view: V) {
        this.view = view
    }

    override fun detachView() {
        this.view = null
    }


}
