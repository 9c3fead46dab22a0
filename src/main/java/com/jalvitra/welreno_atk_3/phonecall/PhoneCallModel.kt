/*
 * Turns a tag id and page number into call-list requests, sending both as strings. getData passes
 * the reply through RxUtils.resultData to get a CallDoctor, while getData2 returns the raw
 * response body.
 */
package com.jalvitra.welreno_atk_3.phonecall

import com.jalvitra.welreno_atk_3.HttpHelper
import com.jalvitra.welreno_atk_3.network.RxUtils
import com.jalvitra.welreno_atk_3.phonecall.param.PCallList
import com.jalvitra.welreno_atk_3.phonecall.response.CallDoctor

import io.reactivex.Observable

import okhttp3.ResponseBody

class PhoneCallModel : PhoneCallContract.Model {
    override fun getData(tagId: Int, page: Int): Observable<CallDoctor> {
        return HttpHelper.getInstance().callList(PCallList(page.toString(),tagId.toString())).compose(RxUtils.resultData())
    }

    override fun getData2(tagId: Int, page: Int): Observable<ResponseBody> {
        return HttpHelper.getInstance().callList2(PCallList(page.toString(),tagId.toString()))
    }
}
