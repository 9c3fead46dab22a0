// Stand-in of the Umeng share SDK (com.umeng.socialize): an image to share, from a url, File,
// resource id, Bitmap or bytes (kept as source). Nothing is sent anywhere.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {
    public final Object source;

    public UMImage(Context context, String url) {
        source = url;
    }

    public UMImage(Context context, File file) {
        source = file;
    }

    public UMImage(Context context, int resId) {
        source = resId;
    }

    public UMImage(Context context, Bitmap bitmap) {
        source = bitmap;
    }

    public UMImage(Context context, byte[] bytes) {
        source = bytes;
    }
}
