// Stand-in of the Umeng sign-in SDK (com.umeng.socialize): no platform is reached. deleteOauth
// completes with no data; getPlatformInfo completes with the stand-in's test account on that
// platform, the same each time.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_INFO = 2;

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onComplete(platform, ACTION_DELETE, null);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> profile = new HashMap<>();
        profile.put("uid", "test_" + platform.name().toLowerCase(Locale.ROOT));
        profile.put("name", "test " + platform.name().toLowerCase(Locale.ROOT));
        profile.put("iconurl", "");
        profile.put("city", "杭州");
        profile.put("gender", "男");
        listener.onComplete(platform, ACTION_GET_INFO, profile);
    }
}
