/*
 * Shows the fund list screen, loading it on open, on pull-to-refresh and whenever an OnPay event
 * arrives on RxBus. Each load requests the current page through HttpHelper, unwraps the result
 * with RxUtils.resultData and handles it on the main thread, where updateAdapter builds the
 * adapter once and afterwards only swaps its data. Both success and error stop the spinner, and
 * every subscription goes through addDisposable.
 */
package com.jalvitra.welreno_atk_3.mine.balance

import android.support.v7.widget.LinearLayoutManager

import com.jalvitra.welreno_atk_3.BaseFragment
import com.jalvitra.welreno_atk_3.HttpHelper
import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.RxBus
import com.jalvitra.welreno_atk_3.ToastConsumer
import com.jalvitra.welreno_atk_3.event.OnPay
import com.jalvitra.welreno_atk_3.network.RxUtils
import com.jalvitra.welreno_atk_3.user.param.PFund
import com.jalvitra.welreno_atk_3.user.response.RFund

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_balance.*

class BalanceFragment : BaseFragment() {

    // Stays null until the first successful response, so the list is empty before then.
    private var adapter: BalanceAdapter? = null

    private var page: Int = 1

    companion object {
        fun newInstance(): BalanceFragment {
            return BalanceFragment()
        }
    }

    override fun initDataAndEvent() {

        app_bar.setOnRightClickListener {
        }
        app_bar.setOnBackClickListener {
            pop()
        }
        recycler_view.layoutManager = LinearLayoutManager(_mActivity)

        swipe_refresh.setOnRefreshListener {
            page = 1
            refresh()
        }
        swipe_refresh.setColorSchemeResources(R.color.theme_color)
        swipeRefresh()
        // Reloads with the spinner on each OnPay event; unlike a pull, page is not reset here.
        val disposable = RxBus.getInstance().toObservable(OnPay::class.java).subscribe {
            swipeRefresh()
        }
        addDisposable(disposable)
    }

    private fun swipeRefresh() {
        // Posted so it runs after the current layout pass, while the request below starts at once.
        swipe_refresh.post {
            swipe_refresh.isRefreshing = true
        }
        refresh()
    }

    private fun refresh() {
        // Loads the current page, which nothing here moves past 1.
        val disposable = HttpHelper.getInstance().getFund(PFund(page))
                .compose(RxUtils.resultData())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ fund ->
                    swipe_refresh.isRefreshing = false
                    updateAdapter(fund)
                }, object : ToastConsumer() {
                    // After the base consumer handles the message, the spinner is cleared so it
                    // does not stay on after a failure.
                    override fun accept(msg: String) {
                        super.accept(msg)
                        swipe_refresh.isRefreshing = false
                    }
                })
        addDisposable(disposable)
    }

    private fun updateAdapter(rFund: RFund) {
        // On the first result the adapter is created and attached; later results reuse it.
        if (adapter == null) {
            adapter = BalanceAdapter(this, rFund)
            recycler_view.adapter = adapter
        } else {
            // setData does not notify, so the full notify here is what makes new records appear.
            adapter?.setData(rFund)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun layoutResId(): Int {
        return R.layout.fragment_balance
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the indicator and animation when the view is destroyed.
        swipe_refresh.isRefreshing = false
        swipe_refresh.destroyDrawingCache()
        swipe_refresh.clearAnimation()
    }
}
