/*
 * Declares the MVP contract for the phone call list. The view receives either a list of TellData
 * or an error message. The model loads one page for a tag id, parsed as CallDoctor or as a raw
 * ResponseBody. The presenter takes the tag id apart from the page to load.
 */
package com.jalvitra.welreno_atk_3.phonecall

import com.jalvitra.welreno_atk_3.mvp.IModel
import com.jalvitra.welreno_atk_3.mvp.IPresenter
import com.jalvitra.welreno_atk_3.mvp.IView
import com.jalvitra.welreno_atk_3.phonecall.response.CallDoctor
import com.jalvitra.welreno_atk_3.phonecall.response.TellData

import io.reactivex.Observable

import okhttp3.ResponseBody

interface PhoneCallContract {
    interface View : IView {
        fun showError(msg: String)
        fun updateList(tellData: MutableList<TellData>)
    }

    interface Model : IModel {
        fun getData(tagId: Int, page: Int): Observable<CallDoctor>
        /**
         * Same request arguments as getData, but the body comes back unparsed for the caller to
         * read.
         */
        fun getData2(tagId: Int, page: Int): Observable<ResponseBody>
    }

    interface Presenter : IPresenter<View, Model> {
        fun setTagId(tagId: Int)
        fun loadData(page: Int)
    }
}
