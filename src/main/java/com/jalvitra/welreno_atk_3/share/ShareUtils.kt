/*
 * Builds share actions for an image or a web link and starts them either directly or through a
 * platform picker panel. Every public entry point pairs one content type with one mode. Each pair
 * comes in two forms: one takes an optional UMShareListener and starts the share at once, and the
 * other returns a ShareObservable that starts nothing until it is subscribed. Image actions list
 * QQ and WEIXIN, and link actions list WEIXIN, WEIXIN_CIRCLE, QQ and QZONE.
 */
package com.jalvitra.welreno_atk_3.share

import android.app.Activity
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.welreno.components.share.ShareImage
import com.welreno.components.share.ShareWeb
import io.reactivex.Observable

object ShareUtils {

    /**
     * Both builders attach the same fixed text next to the media; the display list decides which
     * platforms the panel offers.
     */
    private fun getShareAction(activity: Activity, image: ShareImage): ShareAction {
        return ShareAction(activity)
                .withText("hello")
                .withMedia(image)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN)
    }

    private fun getShareAction(activity: Activity, web: ShareWeb): ShareAction {
        return ShareAction(activity)
                .withText("hello")
                .withMedia(web.toUMWeb())
                .setDisplayList(
                        SHARE_MEDIA.WEIXIN
                        , SHARE_MEDIA.WEIXIN_CIRCLE
                        , SHARE_MEDIA.QQ
                        , SHARE_MEDIA.QZONE)
    }

    /**
     * share and open differ only in their last call: share sends without showing a panel, while
     * open shows the panel built from the display list.
     */
    private fun share(shareAction: ShareAction, listener: UMShareListener?) {
        shareAction.setCallback(listener).share()
    }

    private fun open(shareAction: ShareAction, listener: UMShareListener?) {
        shareAction.setCallback(listener).open()
    }

    fun shareImage(activity: Activity, image: ShareImage, listener: UMShareListener?) {
        share(getShareAction(activity, image), listener)
    }

    fun shareImageWithPanel(activity: Activity, image: ShareImage, listener: UMShareListener?) {
        open(getShareAction(activity, image), listener)
    }

    /**
     * A new ShareAction is built on each call, but the share starts only on subscription and must
     * run on the main thread, or the observer gets an IllegalStateException.
     */
    fun shareImage(activity: Activity, image: ShareImage): Observable<SHARE_MEDIA> {
        return ShareObservable(getShareAction(activity, image), false)
    }

    fun shareImageWithPanel(activity: Activity, image: ShareImage): Observable<SHARE_MEDIA> {
        return ShareObservable(getShareAction(activity, image), true)
    }

    fun shareUrl(activity: Activity, web: ShareWeb, listener: UMShareListener?) {
        share(getShareAction(activity, web), listener)
    }

    fun shareUrlWithPanel(activity: Activity, web: ShareWeb, listener: UMShareListener?) {
        open(getShareAction(activity, web), listener)
    }

    /**
     * Passing true instead of false, as shareUrlWithPanel does, makes subscription open the panel
     * rather than share directly.
     */
    fun shareUrl(activity: Activity, web: ShareWeb): Observable<SHARE_MEDIA> {
        return ShareObservable(getShareAction(activity, web), false)
    }

    fun shareUrlWithPanel(activity: Activity, web: ShareWeb): Observable<SHARE_MEDIA> {
        return ShareObservable(getShareAction(activity, web), true)
    }
}
