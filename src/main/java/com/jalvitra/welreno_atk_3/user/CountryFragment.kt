/*
 * Shows a country picker screen. The back button is wired first and a vertical list layout is set.
 * The country list is then requested over HTTP and reduced to its countryList. On the main thread
 * that list is handed to a CountryAdapter. Errors go to ToastConsumer, and the subscription is
 * registered with addDisposable.
 */
package com.jalvitra.welreno_atk_3.user

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.jalvitra.welreno_atk_3.BaseFragment
import com.jalvitra.welreno_atk_3.HttpHelper
import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.ToastConsumer
import com.jalvitra.welreno_atk_3.network.RxUtils
import com.jalvitra.welreno_atk_3.widgets.AppBar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class CountryFragment : BaseFragment() {
    override fun initDataAndEvent() {
        view.findViewById<AppBar>(R.id.app_bar).setOnBackClickListener(View.OnClickListener { pop() })

        view.findViewById<RecyclerView>(R.id.recycler_view)
            .layoutManager = LinearLayoutManager(_mActivity)

        val disposable = HttpHelper.getInstance().countryList()
                .compose(RxUtils.resultData())
                .map { it.countryList }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { list ->
                        view.findViewById<RecyclerView>(R.id.recycler_view).adapter = CountryAdapter(this, list)
                }, ToastConsumer())

        addDisposable(disposable)
    }

    override fun layoutResId(): Int = R.layout.fragment_country
    companion object{
        fun  newInstance():CountryFragment{
            return CountryFragment()
        }
    }
}
