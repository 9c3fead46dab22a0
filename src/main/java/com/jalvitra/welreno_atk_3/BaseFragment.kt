/*
 * Gives every screen fragment a shared lifecycle: it inflates the layout, runs the eager and lazy
 * init hooks, keeps one loading dialog, and ends the fragment's subscriptions when it goes.
 */
package com.jalvitra.welreno_atk_3

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import me.yokeyword.fragmentation.SupportFragment

/**
 * 所有页面的基类：加载 layoutResId() 的布局，视图创建后调用 initDataAndEvent()，
 * 第一次可见时调用 initDataAndEventLazy()；addDisposable 加入的订阅随视图/页面销毁而结束。
 */
abstract class BaseFragment : SupportFragment() {
    private val disposables = CompositeDisposable()
    // 同一时间只显示一个加载框
    private var progressDialog: ProgressDialog? = null

    abstract fun layoutResId(): Int

    open fun initDataAndEvent() {
    }

    open fun initDataAndEventLazy() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initDataAndEvent()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        initDataAndEventLazy()
    }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun showProgressDialog() {
        // The dialog made on the first call is reused, so repeated calls never stack a second one;
        // it is bound to the hosting activity that SupportFragment provides.
        val dialog = progressDialog ?: ProgressDialog(_mActivity).apply { setMessage("加载中...") }
        progressDialog = dialog
        if (!dialog.isShowing) dialog.show()
    }

    fun dismissProgressDialog() {
        progressDialog?.dismiss()
    }

    override fun onDestroyView() {
        // The dialog is dismissed before the view goes, so it does not stay on screen after the
        // page's view is destroyed.
        dismissProgressDialog()
        // clear, not dispose, so the composite still accepts subscriptions if the view is created
        // again; a disposed CompositeDisposable would dispose each later add at once.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Cleared again because subscriptions added after the view was destroyed would otherwise
        // outlive the fragment.
        disposables.clear()
        super.onDestroy()
    }
}
