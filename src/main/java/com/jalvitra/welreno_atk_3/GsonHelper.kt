/*
 * Holds one Gson shared by the whole process; the JVM creates it lazily when getInstance first
 * loads Holder.
 */
package com.jalvitra.welreno_atk_3

import com.google.gson.Gson

class GsonHelper private constructor() {
    val gson = Gson()

    object Holder {
        val INSTANCE = GsonHelper()
    }

    companion object {
        @JvmStatic
        fun getInstance(): GsonHelper = Holder.INSTANCE
    }
}
