package com.jalvitra.welreno_atk_3.network

import com.jalvitra.welreno_atk_3.GsonHelper

object MapUtils {
    @JvmStatic
    fun <T> bean2Map(t: T): Map<String, String> {
        // Round-trips through JSON, so the map holds only what this Gson instance serializes.
        val str = GsonHelper.getInstance().gson.toJson(t)
        @Suppress("UNCHECKED_CAST")
        val map: Map<String, String> = GsonHelper.getInstance().gson.fromJson(
                str, HashMap::class.java) as Map<String, String>
        return map
    }
}
