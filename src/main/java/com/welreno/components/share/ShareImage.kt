/*
 * Wraps UMImage so share code can build an image from a URL, a file, a resource id, a bitmap or a
 * byte array. Each constructor passes straight to the matching UMImage one.
 */
package com.welreno.components.share

import android.content.Context
import android.graphics.Bitmap
import com.umeng.socialize.media.UMImage
import java.io.File

//继承UMImage的分享图片
class ShareImage : UMImage {
    constructor(context: Context, url: String) : super(context, url)
    constructor(context: Context, file: File) : super(context, file)
    constructor(context: Context, resId: Int) : super(context, resId)
    constructor(context: Context, bitmap: Bitmap) : super(context, bitmap)
    constructor(context: Context, byteArray: ByteArray) : super(context, byteArray)
}
