/*
 * Turns a PHead avatar upload into the named multipart parts for the upload request. These are
 * plain-text fields describing the app, the device and the time, the login identity when one
 * exists, and the image file itself. The login and the clock are read afresh on each apply.
 */
package com.jalvitra.welreno_atk_3

import com.jalvitra.welreno_atk_3.user.UserHelper
import com.jalvitra.welreno_atk_3.user.param.PHead
import com.jalvitra.welreno_atk_3.util.AppUtils
import com.jalvitra.welreno_atk_3.util.DeviceUtils

import io.reactivex.functions.Function

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

internal object HeadRequestMapper : Function<PHead, HashMap<String, RequestBody>> {
    override fun apply(head: PHead): HashMap<String, RequestBody> {
        return hashMapOf<String, RequestBody>().apply {
            val textPlain = MediaType.parse("text/plain")
            put("type", RequestBody.create(textPlain, head.type))
            put("value", RequestBody.create(textPlain, head.value))
            put("ffrom", RequestBody.create(textPlain, "Android"))
            put("isFromApp", RequestBody.create(textPlain, "1"))
            put("osBuild", RequestBody.create(textPlain, DeviceUtils.model + "," + DeviceUtils.SDKVersionName + "," + AppUtils.appVersionName))
            // Seconds, not milliseconds: 1700000000123 ms becomes "1700000000".
            put("ts", RequestBody.create(textPlain, (System.currentTimeMillis() / 1000).toString()))
            put("version", RequestBody.create(textPlain, AppUtils.appVersionName ?: ""))
            // The identity parts are added only when a login exists; a login whose userInfo is
            // null sends them as empty strings.
            UserHelper.getInstance().rLogin?.apply {
                put("uid", RequestBody.create(textPlain, userInfo?.uid ?: ""))
                put("accessToken", RequestBody.create(textPlain, userInfo?.accessToken ?: ""))
            }
            // The quote in the key ends the part name early, so a file a.jpg gives the key head";
            // filename="a.jpg and the part also carries that file name.
            put("head\"; filename=\"${head.file.name}", RequestBody.create(MultipartBody.FORM, head.file))
        }
    }
}
