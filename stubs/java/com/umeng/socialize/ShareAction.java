// Stand-in of the Umeng share SDK (com.umeng.socialize): no platform is reached. A share reports
// onStart, then onResult for the first platform of the display list (as if picked in the panel),
// and keeps what it shared as `last` (what the platform would have got).
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    public static ShareAction last;
    public String text;
    public Object media;
    private SHARE_MEDIA[] displayList = {};
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        displayList = platforms;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    /** The platform panel: the stand-in picks the first platform listed. */
    public void open() {
        share();
    }

    public void share() {
        last = this;
        if (callback == null || displayList.length == 0) return;
        callback.onStart(displayList[0]);
        callback.onResult(displayList[0]);
    }
}
