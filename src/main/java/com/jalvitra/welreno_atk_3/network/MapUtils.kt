package com.jalvitra.welreno_atk_3.network

import com.google.gson.reflect.TypeToken
import com.jalvitra.welreno_atk_3.GsonHelper

object MapUtils {
    @JvmStatic
    fun <T> bean2Map(bean: T): Map<String, String> {
        // Round-trips through JSON, so the map holds only what this Gson instance serializes. Read
        // as strings, a number keeps its own text: page 1 is sent as "1", not "1.0".
        val str = GsonHelper.getInstance().gson.toJson(bean)
        val map: Map<String, String> = GsonHelper.getInstance().gson.fromJson(
                str, object : TypeToken<HashMap<String, String>>() {}.type)
        return map
    }
}
