/*
 * Fragment base whose presenter is built lazily by createPresenter and told about teardown in
 * onDestroy.
 */
package com.jalvitra.welreno_atk_3.mvp

import com.jalvitra.welreno_atk_3.BaseFragment

abstract class MVPFragment<P : IPresenter<*, *>> : BaseFragment(), IView {
    protected val presenter: P by lazy {
        createPresenter()
    }

    abstract fun createPresenter(): P


    override fun onDestroy() {
        super.onDestroy()
        // If the presenter was never used before, this call creates it.
        presenter.onViewDestroy()
    }
}
