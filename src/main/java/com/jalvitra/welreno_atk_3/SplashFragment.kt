/*
 * Shows the splash layout for one second, then replaces itself with MainFragment via startWithPop.
 */
package com.jalvitra.welreno_atk_3

import com.jalvitra.welreno_atk_3.main.MainFragment
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class SplashFragment : BaseFragment() {
    override fun layoutResId(): Int = R.layout.fragment_splash

    override fun initDataAndEvent() {
        // The empty error handler ignores timer failures; registering the subscription with
        // addDisposable lets the base fragment dispose it.
        val disposable = Observable.timer(1, TimeUnit.SECONDS)
                .subscribe({
                    startWithPop(MainFragment.newInstance())
                }, { })
        addDisposable(disposable)
    }

    companion object {
        fun newInstance(): SplashFragment {
            return SplashFragment()
        }
    }
}
