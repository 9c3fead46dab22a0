/*
 * Mutable playback state; each field stays at -1 until playback sets it.
 */
package com.jalvitra.welreno_atk_3.home

data class PlayStatus(var tag: Int = -1, var position: Int = -1, var status: Int = -1) {
    companion object {
        const val STOP = 2
        const val PREPARE = 3
        const val PLAY = 1
    }
}
