// Stand-in of the Umeng share SDK (com.umeng.socialize): an image to share, from a url, File,
// resource id, Bitmap or bytes. Nothing is sent anywhere.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {
    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, File file) {
    }

    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, Bitmap bitmap) {
    }

    public UMImage(Context context, byte[] bytes) {
    }
}
