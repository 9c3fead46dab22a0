/*
 * Declares the three roles of the home screen: a model that supplies call-doctor and coupon data
 * as Observables, a view that receives call-doctor data or error text, and a presenter that starts
 * each fetch.
 */
package com.jalvitra.welreno_atk_3.home

import com.jalvitra.welreno_atk_3.mvp.IModel
import com.jalvitra.welreno_atk_3.mvp.IPresenter
import com.jalvitra.welreno_atk_3.mvp.IView
import com.jalvitra.welreno_atk_3.phonecall.response.CallDoctor
import com.jalvitra.welreno_atk_3.phonecall.response.Coupon

import io.reactivex.Observable

interface HomeContract {
    interface Model : IModel {
        fun getCallDoctor(): Observable<CallDoctor>
        fun getCoupon(): Observable<Coupon>
    }

    interface View : IView {
        fun showError(msg: String)
        fun onCallDoctorUpdate(callDoctor: CallDoctor)
    }

    interface Presenter : IPresenter<HomeContract.View, HomeContract.Model> {
        fun initCallDoctor()
        fun initCoupon()
    }
}
