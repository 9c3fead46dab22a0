/*
 * Maps each action a web page can request onto the one SupportFragment passed in. These actions
 * are opening pages, logging in, calling a counselor, returning to the phone-call home and
 * offering an app download. Each page opening goes through openedHere, which stamps the new
 * WebFragment with the current page's host before it starts.
 */
package com.jalvitra.welreno_atk_3.web

import android.content.Intent
import android.net.Uri
import android.view.View
import com.jalvitra.welreno_atk_3.BaseFragment
import com.jalvitra.welreno_atk_3.commonResponse.Share
import com.jalvitra.welreno_atk_3.commonui.CommonDialog
import com.jalvitra.welreno_atk_3.main.MainFragment
import com.jalvitra.welreno_atk_3.phonecall.response.TellData
import com.jalvitra.welreno_atk_3.user.LoginWayFragment
import com.jalvitra.welreno_atk_3.user.UserHelper
import io.reactivex.disposables.Disposable
import me.yokeyword.fragmentation.SupportFragment

/**
 * 具体的URL行为实现
 */

class WebViewClientImpl(val fragment: SupportFragment) : WebViewClient {

    override fun login() {
        // SINGLETASK lets the fragment stack reuse a login page already in it rather than push a
        // second one.
        fragment.start(LoginWayFragment.newInstance(),SupportFragment.SINGLETASK)
    }

    override fun openWeb(url: String) {
        fragment.start(openedHere(WebFragment.newInstance(url)))
    }

    override fun openWeb(url: String, share: Share) {
        fragment.start(openedHere(WebFragment.newInstance(url, share)))
    }

    /** Tells the page this one's host, so that the user's uid and token go to no other host. */
    private fun openedHere(page: WebFragment) = page.apply {
        // The host comes from this fragment's own URL argument. The new page's arguments must
        // already exist, because the !! throws otherwise.
        arguments!!.putString(WebFragment.USER_HOST, Uri.parse(fragment.arguments?.getString(WebFragment.URL) ?: "").host)
    }

    override fun connect(tellData: TellData): Disposable? {
        // The fragment must be a BaseFragment here; any other SupportFragment fails the cast.
        return UserHelper.getInstance().connect(fragment as BaseFragment, tellData)
    }

    override fun startPhoneCall() {
        fragment.start(MainFragment.newInstance(), SupportFragment.SINGLETASK)
    }

    override fun downloadYdl() {
        CommonDialog(fragment.activity)
                .setTitle("")
                .setMessage("下载平台app知心")
                .setLeftOnclick("取消", View.OnClickListener {

                })
                .setRightClick("去下载", View.OnClickListener {
                    val uri = Uri.parse("http://www.appdownload.example/app/")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    fragment.startActivity(intent)
                })
                .show()
    }

    override fun doctorHome() {
        UserHelper.getInstance().checkLogin(fragment)
    }

}
