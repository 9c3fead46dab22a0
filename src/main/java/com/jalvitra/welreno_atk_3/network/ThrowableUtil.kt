/*
 * Maps an error to user-facing text from the app's string resources, and the first matching type
 * wins; a null or unmatched throwable yields the loadfailed string.
 */
package com.jalvitra.welreno_atk_3.network

import com.jalvitra.welreno_atk_3.App
import com.jalvitra.welreno_atk_3.CustomThrowable
import com.jalvitra.welreno_atk_3.R
import com.google.gson.JsonParseException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import retrofit2.HttpException

object ThrowableUtil {

    @JvmStatic
    fun getMessage(t: Throwable?): String {
        // HTTP errors and JSON parse failures share the httperror text; a CustomThrowable whose
        // message is null yields an empty string.
        return when (t) {
            //Http错误
            is HttpException -> App.context.getString(R.string.httperror)
            //超时（须在IOException之前判断）
            is SocketTimeoutException -> App.context.getString(R.string.timeout)
            //网络错误
            is IOException -> App.context.getString(R.string.network_error)
            //json解析错误
            is JsonParseException -> App.context.getString(R.string.httperror)
            //连接错误
            is ConnectException -> App.context.getString(R.string.network_error)
            //自定义错误
            is CustomThrowable -> t.message ?: ""
            //默认错误
            else -> App.context.getString(R.string.loadfailed)
        }
    }
}
