/*
 * Envelope for an API reply: codes, message, page count and payload.
 */
package com.jalvitra.welreno_atk_3.network

data class Response<T>(
        val code: Int,
        val msg: String,
        val status: Int,
        val total_page: Int,
        val data: T
)
