package com.jalvitra.welreno_atk_3.web

import android.os.Looper
import android.webkit.JavascriptInterface

import com.jalvitra.welreno_atk_3.GsonHelper
import com.jalvitra.welreno_atk_3.phonecall.response.TellData
import com.jalvitra.welreno_atk_3.user.UserHelper

class JavascriptHandler(private val webFragment: WebFragment, private val client:WebViewClient, private val tellData: TellData? = null){
    /**
     * Called from page script on a WebView background thread, not the main thread, so the call is
     * handed on to the main thread, where its dialogs and pages belong.
     */
    @JavascriptInterface
    fun sendDataToOC(params:String){
        if (Looper.myLooper() != Looper.getMainLooper()) {
            webFragment.activity?.runOnUiThread { sendDataToOC(params) }
            return
        }
        val bean = GsonHelper.getInstance().gson.fromJson(params, H5JsBean::class.java)
        // A missing cmd or action_name compares false here instead of throwing.
        if(bean.cmd?.action_name.equals("login")){
            client.login()
        }else if (bean.url.equals("http") && bean.cmd?.params?.toUid==0){
            if(bean.cmd?.action_name=="doctor_home") {
                // Without a login, this returns before the share page below is opened.
                if (!UserHelper.getInstance().checkLogin(webFragment)) return
            }else if (bean.cmd?.params?.share == null){
                bean.cmd?.params?.url?.let { client.openWeb(it) }
            }
            // With url and share both set, the page opens once, with its share button.
            bean.cmd?.params?.url?.let { url ->
                bean.cmd?.params?.share?.let { client.openWeb(url, it) }
            }
        }else{
            when(bean.cmd?.action_name){
                "chat" -> {//下载益点聊
                    client.downloadYdl()
                }
                "onorder_by_app" -> {//下载益点聊
                    client.downloadYdl()
                }
                "listen_tel" -> {//电话接听页
                    // With no TellData given, listen_tel does nothing.
                    tellData?.let {
                        client.connect(it)?.also { disposable ->
                            webFragment.addDisposable(disposable)
                        }
                    }
                }
                "listen_list" -> {//听的电话列表
                    client.startPhoneCall()
                }
            }
        }
    }
}
