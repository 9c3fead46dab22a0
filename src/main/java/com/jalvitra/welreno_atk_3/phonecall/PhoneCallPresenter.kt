/*
 * Loads one page of call entries for the stored tag and passes its listeners list to the view, or
 * the error message to showError. setTagId has to run before loadData; otherwise tag 0 is
 * requested.
 */
package com.jalvitra.welreno_atk_3.phonecall

import com.jalvitra.welreno_atk_3.mvp.RxPresenter
import com.jalvitra.welreno_atk_3.network.ThrowableConsumer

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PhoneCallPresenter(view:PhoneCallContract.View) : RxPresenter<PhoneCallContract.View,PhoneCallContract.Model>(view)
    ,PhoneCallContract.Presenter{

    private var tag:Int = 0

    override fun setTagId(tagId: Int) {
        tag =tagId
    }

    override fun createModel(): PhoneCallContract.Model = PhoneCallModel()

    override fun loadData(page:Int) {

        // The request runs on the io scheduler, and the listeners list is taken out of the
        // response before the switch to the main thread. The view calls are skipped when the view
        // is null.
        val disposable = model.getData(tag,page)
                .subscribeOn(Schedulers.io())
                .map { t -> t.listeners }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { t -> view?.updateList(t) },
                        object : ThrowableConsumer(){
                            override fun accept(msg: String) {
                                view?.showError(msg)
                            }
                        }
                )
        // Each loadData adds a new disposable and disposes none of the earlier ones, so a refresh
        // leaves any page request already on its way running.
        addDisposable(disposable)
    }
}
