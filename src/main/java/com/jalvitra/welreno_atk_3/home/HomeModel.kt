/*
 * Fetches home data through the shared HttpHelper: the coupon and the call-doctor list. Each
 * response is passed through RxUtils.resultData() so that callers receive the Coupon and
 * CallDoctor types.
 */
package com.jalvitra.welreno_atk_3.home

import com.jalvitra.welreno_atk_3.HttpHelper
import com.jalvitra.welreno_atk_3.network.RxUtils
import com.jalvitra.welreno_atk_3.phonecall.param.PCallList
import com.jalvitra.welreno_atk_3.phonecall.response.CallDoctor
import com.jalvitra.welreno_atk_3.phonecall.response.Coupon

import io.reactivex.Observable

class HomeModel : HomeContract.Model {
    override fun getCoupon(): Observable<Coupon> =
            HttpHelper.getInstance().coupon.compose(RxUtils.resultData())

    override fun getCallDoctor(): Observable<CallDoctor> =
            HttpHelper.getInstance().callList(PCallList("1", "0")).compose(RxUtils.resultData())

}
