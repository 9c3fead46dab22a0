/*
 * Holds a web link to share and converts it into the UMWeb object the sharing library sends,
 * copying the URL, title, thumbnail and description.
 */
package com.welreno.components.share

import com.umeng.socialize.media.UMWeb

data class ShareWeb(
        var url: String = "",
        var title: String = "",
        var thumb: ShareImage? = null,
        var description: String = ""
) {

    fun toUMWeb(): UMWeb {
        val webShareObject = UMWeb(this.url)
        webShareObject.setThumb(this.thumb)
        webShareObject.title = this.title
        webShareObject.description = this.description
        return webShareObject
    }
}
