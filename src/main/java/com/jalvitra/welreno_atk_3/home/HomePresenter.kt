/*
 * Connects the model to the home view. Each init call subscribes to one model stream and delivers
 * its results on the Android main thread. The subscription is then handed to addDisposable in
 * RxPresenter.
 */
package com.jalvitra.welreno_atk_3.home

import com.jalvitra.welreno_atk_3.mvp.RxPresenter
import com.jalvitra.welreno_atk_3.network.ThrowableConsumer
import com.jalvitra.welreno_atk_3.phonecall.response.CallDoctor
import com.jalvitra.welreno_atk_3.phonecall.response.Coupon

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class HomePresenter(view: HomeContract.View) : RxPresenter<HomeContract.View, HomeContract.Model>(view), HomeContract.Presenter {
    override fun createModel(): HomeContract.Model = HomeModel()

    override fun initCallDoctor() {
        val disposable = model.getCallDoctor()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer<CallDoctor> {
                            // The view is nullable, so a result that arrives when no view is
                            // attached is simply skipped.
                            view?.onCallDoctorUpdate(it)
                        },
                        object : ThrowableConsumer() {
                            // The error arrives here already as a message string, and HomeFragment
                            // shows that message with ToastHelper.
                            override fun accept(msg: String) {
                                view?.showError(msg)
                            }
                        }
                )
        addDisposable(disposable)
    }

    override fun initCoupon() {
        val disposable = model.getCoupon().observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer<Coupon> {
                        },
                        object : ThrowableConsumer() {
                            override fun accept(msg: String) {
                            }
                        }
                )
        addDisposable(disposable)
    }
}
