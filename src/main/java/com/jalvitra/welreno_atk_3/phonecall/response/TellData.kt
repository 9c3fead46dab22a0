/*
 * Makes a listener row Parcelable so it can travel in Intents and Bundles. The parcel constructor
 * and writeToParcel must handle the same fields in the same order, and playStatus, which lives
 * outside the constructor, travels as a trailing int. Adding a field means changing both places
 * together.
 */
package com.jalvitra.welreno_atk_3.phonecall.response

import android.os.Parcel
import android.os.Parcelable
import com.jalvitra.welreno_atk_3.commonResponse.Share

/**
 * Detail: 咨询师（聆听者）列表的一行，字段名与服务端一致。
 * 所有参数都有默认值，Gson 用无参构造，服务端没给的字段保持默认值。
 */
data class TellData(
        val id: Int = 0,
        val real_name: String? = null,
        val head: String = "",
        val desc: String? = null,
        val listen_fee: String? = null,//每次价格
        val listen_nums: Int = 0,//聆听次数
        val online: Int = 0,//1 在线
        val status: String? = null,//"1" 空闲，其他为通话中
        val tags: String = "",//逗号分隔的标签
        val voice_url: String = "",//语音介绍
        val share: Share? = null
) : Parcelable {
    /**
     * 语音播放状态（PlayStatus 的常量），由列表根据 OnPlay 写入；-1 表示未设置。
     */
    var playStatus: Int = -1

    /**
     * Fields are read in the same order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable(Share::class.java.classLoader)) {
        // playStatus is a body property, not a constructor parameter, so it is read last and set
        // here; without this line an unparcelled row would fall back to -1.
        playStatus = parcel.readInt()
    }

    /**
     * The data class's equals, hashCode and copy ignore playStatus because it is declared in the
     * body; copy() therefore resets it to -1.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(real_name)
        parcel.writeString(head)
        parcel.writeString(desc)
        parcel.writeString(listen_fee)
        parcel.writeInt(listen_nums)
        parcel.writeInt(online)
        parcel.writeString(status)
        parcel.writeString(tags)
        parcel.writeString(voice_url)
        // Share must itself be Parcelable; a null share is written as a null marker that
        // readParcelable turns back into null.
        parcel.writeParcelable(share, flags)
        parcel.writeInt(playStatus)
    }

    /**
     * 0 because none of the fields is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TellData> {
        override fun createFromParcel(parcel: Parcel): TellData {
            return TellData(parcel)
        }

        /**
         * The array starts out all null, and the framework fills it when it reads arrays of rows.
         */
        override fun newArray(size: Int): Array<TellData?> {
            return arrayOfNulls(size)
        }
    }
}
