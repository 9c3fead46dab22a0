package com.jalvitra.welreno_atk_3

import com.jalvitra.welreno_atk_3.user.UserHelper
import com.jalvitra.welreno_atk_3.user.param.PHead
import com.jalvitra.welreno_atk_3.util.AppUtils
import com.jalvitra.welreno_atk_3.util.DeviceUtils

import io.reactivex.functions.Function

import okhttp3.MediaType
import okhttp3.RequestBody

internal object HeadRequestMapper : Function<PHead, HashMap<String, RequestBody>> {
    override fun apply(t: PHead): HashMap<String, RequestBody> {
        return hashMapOf<String, RequestBody>().apply {
            val type = MediaType.parse("text/plain")
            put("type", RequestBody.create(type, t.type))
            put("value", RequestBody.create(type, t.value))
            put("ffrom", RequestBody.create(type, "Android"))
            put("isFromApp", RequestBody.create(type, "1"))
            put("osBuild", RequestBody.create(type, DeviceUtils.model + "," + DeviceUtils.SDKVersionName + "," + AppUtils.appVersionName))
            // Seconds, not milliseconds: 12345678 ms becomes "12345".
            put("ts", RequestBody.create(type, (System.currentTimeMillis() / 1000).toString()))
            put("version", RequestBody.create(type, AppUtils.appVersionName ?: ""))
            // uid and accessToken are sent only when logged in. If rLogin has no userInfo, both
            // are sent empty.
            UserHelper.getInstance().rLogin?.apply {
                put("uid", RequestBody.create(type, userInfo?.uid ?: ""))
                put("accessToken", RequestBody.create(type, userInfo?.accessToken ?: ""))
            }
            // Retrofit writes a part-map key into Content-Disposition as name="key". The embedded
            // quotes therefore yield name="head"; filename="a.jpg" for a.jpg, which gives the file
            // part a filename.
            put("head\"; filename=\"${t.file.name}", RequestBody.create(MediaType.parse("multipart/form-data"), t.file))
        }
    }
}
