package com.jalvitra.welreno_atk_3.network

import com.jalvitra.welreno_atk_3.App
import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.user.UserHelper
import com.jalvitra.welreno_atk_3.util.AppUtils
import com.jalvitra.welreno_atk_3.util.DeviceUtils

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitProvider {
    /**
     * Adds to every form request the common fields that HeadRequestMapper puts on the avatar
     * upload by hand, so the server knows the app and, when logged in, the user.
     */
    private val commonFields = Interceptor { chain ->
        val request = chain.request()
        val body = request.body()
        if (body !is FormBody) return@Interceptor chain.proceed(request)
        val form = FormBody.Builder()
        for (i in 0 until body.size()) form.addEncoded(body.encodedName(i), body.encodedValue(i))
        form.add("ffrom", "Android")
                .add("isFromApp", "1")
                .add("osBuild", DeviceUtils.model + "," + DeviceUtils.SDKVersionName + "," + AppUtils.appVersionName)
                .add("ts", (System.currentTimeMillis() / 1000).toString())
                .add("version", AppUtils.appVersionName ?: "")
        UserHelper.getInstance().rLogin?.apply {
            form.add("uid", userInfo?.uid ?: "")
            form.add("accessToken", userInfo?.accessToken ?: "")
        }
        chain.proceed(request.newBuilder().method(request.method(), form.build()).build())
    }

    /**
     * Built on first use; the base URL is the base_url setting, which points at the backend.
     */
    private val instance: Retrofit by lazy {
        Retrofit.Builder()
                .baseUrl(App.context.getString(R.string.base_url))
                .client(OkHttpClient.Builder().addInterceptor(commonFields).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    fun getRetrofit(): Retrofit = instance
}
