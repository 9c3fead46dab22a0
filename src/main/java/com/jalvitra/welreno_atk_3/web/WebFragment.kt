/*
 * Hosts a Tencent X5 WebView page in a fragment with an app bar, pull-to-refresh and an optional
 * share button. The factory methods put the URL, bar mode, right-side text or image, share data
 * and TellData into the arguments. initDataAndEvent reads them, wires the bar, the refresh layout,
 * the JavaScript bridge and the progress handling, and then calls load. load rewrites the URL on
 * an io thread: getUrlParams splits the query, getSignedUrl strips it, and getSignedQuery rebuilds
 * it with app, user and time fields plus an MD5 sign before the main thread loads it. Each
 * pull-to-refresh repeats this path, so ts and sign are fresh for every load.
 */
package com.jalvitra.welreno_atk_3.web

import android.net.Uri
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.view.View
import com.jalvitra.welreno_atk_3.App
import com.jalvitra.welreno_atk_3.BaseFragment
import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.ToastConsumer
import com.jalvitra.welreno_atk_3.commonResponse.Share
import com.jalvitra.welreno_atk_3.phonecall.response.TellData
import com.jalvitra.welreno_atk_3.share.ShareUtils
import com.jalvitra.welreno_atk_3.user.UserHelper
import com.jalvitra.welreno_atk_3.util.AppUtils
import com.jalvitra.welreno_atk_3.util.EncryptUtils
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.umeng.socialize.bean.SHARE_MEDIA
import com.welreno.components.share.ShareImage
import com.welreno.components.share.ShareWeb
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_web.*
import java.util.HashMap
import java.util.TreeMap

open class WebFragment: BaseFragment() {

    private var url:String?=null
    private var tellData: TellData?=null

    companion object {
        const val URL ="url"

        /**
         * Uses mode 1 with optional right-side text. RIGHT_IMG is not stored here, so
         * initDataAndEvent falls back to the share drawable.
         */
        fun newInstanceString(url: String, right:String?=null, tellData: TellData?=null):WebFragment{
            val f = WebFragment()
            val bundle = Bundle()
            bundle.putString(URL,url)
            bundle.putInt(MODE,1)
            bundle.putString(RIGHT,right)
            bundle.putParcelable(TELLDATA,tellData)
            f.arguments=bundle
            return f
        }
        const val MODE = "mode"
        const val RIGHT_IMG = "right_img"
        const val RIGHT = "right"
        const val SHARE = "share"
        const val TELLDATA = "tell_data"
        /** Set on a page that a page's script opens: the host of that page. */
        const val USER_HOST = "user_host"
        /**
         * Uses mode 2 with a right image. Any share data can then come only from tellData.
         */
        fun newInstance(url: String, @DrawableRes rightImg: Int=R.drawable.share, tellData: TellData?=null):WebFragment{
            val f = WebFragment()
            val bundle = Bundle()
            bundle.putString(URL,url)
            bundle.putInt(MODE,2)
            bundle.putInt(RIGHT_IMG,rightImg)
            bundle.putParcelable(TELLDATA,tellData)
            f.arguments=bundle
            return f
        }

        /**
         * Uses mode 2 with an explicit Share, which initDataAndEvent prefers over any TellData.
         */
        fun newInstance(url: String, share: Share, @DrawableRes rightImg: Int=R.drawable.share):WebFragment{
            val f = WebFragment()
            val bundle = Bundle()
            bundle.putString(URL,url)
            bundle.putInt(MODE,2)
            bundle.putInt(RIGHT_IMG,rightImg)
            bundle.putParcelable(SHARE,share)
            f.arguments=bundle
            return f
        }
    }
    override fun layoutResId(): Int  = R.layout.fragment_web

    override fun initDataAndEvent() {
        url = arguments?.getString(URL)
        tellData = arguments?.getParcelable(TELLDATA)
        arguments?.let {
            // Defaults to mode 2 when no MODE was stored.
            val mode =  it.getInt(MODE,2)
            app_bar.setMode(mode)
        }

        arguments?.let {
            val image =  it.getInt(RIGHT_IMG,R.drawable.share)
            app_bar.setRightImage(image)
        }

        arguments?.let {
            val rightText =  it.getString(RIGHT)
            if(rightText!=null){
                app_bar.setRight(rightText)
            }
        }

        swipe_refresh.setColorSchemeResources(R.color.theme_color)

        // Lets the refresh gesture start only when the page is scrolled to its top, where
        // webScrollY is 0.
        swipe_refresh.setOnChildScrollUpCallback { _ , _ ->
            // 网页顶部覆盖 或者 纵向依然可以滑动
            web_view.webScrollY > 0
        }

        swipe_refresh.setOnRefreshListener {
            load()
        }

        app_bar.setOnBackClickListener {
            pop()
        }

        // Falls back to tellData's share and overwrites its desc and cover with tellData's desc
        // and head. With no share at all, no click listener is set on the right image.
        var share:Share? = arguments?.getParcelable(SHARE)
        if(share==null){
            if(tellData!=null){
                share = tellData!!.share
                share?.desc=tellData!!.desc
                share?.cover=tellData!!.head
            }
        }
        share?.let { shareInfo ->
            app_bar.setOnRightImgClickListener {
                ShareUtils.shareUrlWithPanel(_mActivity,
                        ShareWeb().apply {
                            url = shareInfo.share_url ?: ""//您的分享链接
                            title = shareInfo.title ?: ""//分享的标题
                            thumb = ShareImage(_mActivity,shareInfo.cover ?: "")
                            description = shareInfo.desc ?: ""//// 分享的内容
                        })
                        .subscribe(Consumer<SHARE_MEDIA>{},ToastConsumer())
            }
        }
        val webSettings = web_view.settings
        //设置支持Javascript
        webSettings.javaScriptEnabled = true
        // Pages that send no charset are decoded as GBK.
        webSettings.defaultTextEncodingName = "GBK"
        web_view.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        val webViewJavascriptBridge = JavascriptHandler(this,WebViewClientImpl(this),tellData)
        // Page scripts reach the bridge object under the name javascriptHandler.
        web_view.addJavascriptInterface(webViewJavascriptBridge,"javascriptHandler")
        web_view.webChromeClient = object :  WebChromeClient(){
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                app_bar?.setTitle(title)

            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Progress 100 ends both the bar and any refresh spinner, whether the pull gesture
                // or the post below started it.
                if (newProgress != 100) {
                    pb_main?.visibility = View.VISIBLE
                    pb_main?.progress = newProgress
                } else {
                    pb_main?.visibility = View.GONE
                    swipe_refresh?.isRefreshing = false
                }
            }
        }
        web_view.webViewClient = com.tencent.smtt.sdk.WebViewClient()
        // Posted so that the spinner is set after the layout is attached; load follows at once.
        swipe_refresh.post{ swipe_refresh.isRefreshing=true }
        load()
    }
    override fun initDataAndEventLazy() {

    }

    private fun load(){
        // Signing runs on an io thread and loadUrl runs on the main thread. The error callback is
        // empty, so a failed signing leaves the page as it was.
        Observable.just(url)
                .subscribeOn(Schedulers.io())
                .map {
                    getSignedUrl(it)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    web_view.loadUrl(it)
                },{
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        swipe_refresh.isRefreshing=false
        swipe_refresh.destroyDrawingCache()
        swipe_refresh.clearAnimation()
    }

    override fun onDestroy() {
        super.onDestroy()
        web_view?.destroy()
    }

    private fun getSignedUrl(url: String?):String{
        val urlParams = getUrlParams(url)
        val keys = arrayOfNulls<String>(urlParams.size)
        val values = arrayOfNulls<String>(urlParams.size)
        urlParams.keys.forEachIndexed { index, s ->
            keys[index] = s
            values[index] = urlParams[s]
        }
        var baseUrl = url
        if(url!!.contains("?")){
            val i = url.indexOf("?")
            baseUrl = url.subSequence(0, i).toString()
        }
        return baseUrl + getSignedQuery(keys, values)
    }

    /**
     * Splits the text after the last "?" on "&", and each pair at its first "=". For example,
     * "x?a=1&b=c=d&e" gives a→1, b→c=d and e with an empty value. A repeated key keeps its last
     * value, trailing empty pairs are dropped, and an exception returns whatever was parsed so
     * far.
     */
    private fun getUrlParams(url: String?):Map<String,String>{
        val keyMap = HashMap<String,String>()
        try {
            if(url == null || url.trim { it <= ' ' } == "")return keyMap
            if(url.contains("?")&& !url.endsWith("?")){
                //得到?后面所有的参数
                val param = url.substring(url.lastIndexOf("?") + 1, url.length)
                //拆分每一组键值对
                val params = param.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for(p in params){
                    //从每一组键值对中获得键和对应的值
                    // A value may hold "=" itself, and a key may have no value.
                    val pair = p.split("=", limit = 2)
                    keyMap[pair[0]] = pair.getOrElse(1) { "" }
                }
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
        return keyMap
    }

    /**
     * Uses a sorted map so the output order is fixed. Values put later replace URL parameters that
     * have the same name.
     */
    private fun getSignedQuery(keys: Array<String?>?, values: Array<String?>): String {
        val curTime = (System.currentTimeMillis() / 1000).toString()
        val tree = TreeMap<String, Any?>()
        //key 小到大之排序
        if (keys != null) {
            for (i in keys.indices) {
                tree[keys[i]!!] = values[i]
            }
        }
        //去掉sign
        tree.remove("sign")
        //加上uid参数, on a page that a script opened only when it is on the host of the page that opened it
        val rLogin = UserHelper.getInstance().rLogin
        val userInfo = rLogin?.userInfo
        val args = arguments
        // Without USER_HOST, credentials are added whenever a user is logged in. With it, they are
        // added only when it equals the host of url. accessToken!! throws if the token is null.
        if(userInfo != null && (args?.containsKey(USER_HOST) != true || args.getString(USER_HOST) == Uri.parse(url).host)) {
            tree["uid"]=userInfo.uid
            tree["accessToken"]=userInfo.accessToken!!
        }

        //加上版本和渠道参数
        tree["v"]= AppUtils.appVersionName
        tree["isFromApp"]="1"
        tree["ffrom"]= App.getChannel()
        //加上ts
        tree["ts"]=curTime

        //生产字符串
        val descendingKeys = tree.descendingKeySet()
        val query = StringBuilder()
        val signSource = StringBuilder()
        // Both builders get the same "key=value&" text, and a null value is written as "null".
        for (key in descendingKeys) {
            query.append(key)
            query.append("=")
            query.append(tree[key])
            query.append("&")
            signSource.append(key)
            signSource.append("=")
            signSource.append(tree[key])
            signSource.append("&")
        }
        // Removes the trailing "&" and appends the fixed key. The query keeps its trailing "&", so
        // sign follows directly.
        signSource.deleteCharAt(signSource.length - 1).append("YOUR_SIGN_KEY")
        //最最最后加密
        query.append("sign=").append(EncryptUtils.encryptMD5ToString(signSource.toString()))

        // The leading "?" makes this a complete query for getSignedUrl to append to the base URL.
        return "?$query"
    }
}
