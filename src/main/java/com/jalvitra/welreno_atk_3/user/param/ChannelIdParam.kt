/*
 * Pairs a channel id with a type, which defaults to "android".
 */
package com.jalvitra.welreno_atk_3.user.param

data class ChannelIdParam(val channelId: String, val type: String) {
    constructor(channelId: String) : this(channelId, "android")
}
