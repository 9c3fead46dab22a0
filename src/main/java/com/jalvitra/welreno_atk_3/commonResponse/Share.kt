/*
 * Carries a title, cover, share URL and description, and implements Parcelable so a Share can be
 * passed between Android components.
 */
package com.jalvitra.welreno_atk_3.commonResponse

import android.os.Parcel
import android.os.Parcelable

data class Share(var title: String?,
                 var cover: String?,
                 var share_url: String?,
                 var desc: String?) : Parcelable {
    /**
     * Reads the four strings in the order writeToParcel writes them; changing the order in only
     * one place would mix up the fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(cover)
        parcel.writeString(share_url)
        parcel.writeString(desc)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Share> {
        override fun createFromParcel(parcel: Parcel): Share {
            return Share(parcel)
        }

        override fun newArray(size: Int): Array<Share?> {
            // Returns an array of nulls for the framework to fill.
            return arrayOfNulls(size)
        }
    }

}
