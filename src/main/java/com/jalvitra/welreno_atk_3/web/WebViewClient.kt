package com.jalvitra.welreno_atk_3.web

import com.jalvitra.welreno_atk_3.commonResponse.Share
import com.jalvitra.welreno_atk_3.phonecall.response.TellData
import io.reactivex.disposables.Disposable

/**
 * Actions a web page can trigger. connect may return null, so callers must check before disposing
 * it.
 */
interface WebViewClient {
    /**
     * 登录
     */
    fun login()

    /**
     * 打开网页
     * @param url
     */
    fun openWeb(url: String)

    /**
     * 打开网页
     * @param url
     * @param share
     */
    fun openWeb(url: String, share: Share)


    /**
     * 打电话
     * @param tellData
     */
    fun connect(tellData: TellData): Disposable?   //联系咨询师

    /**
     * 进入电话咨询
     */
    fun startPhoneCall()

    fun downloadYdl()

    fun doctorHome()
}
