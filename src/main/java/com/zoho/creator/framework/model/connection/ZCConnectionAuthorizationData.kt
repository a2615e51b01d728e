/*
 * Names one existing authorization item, either an account or a connection, by name, id and kind,
 * and moves it through an Android Parcel in the order name, id, type.
 */
package com.zoho.creator.framework.model.connection

import android.os.Parcel
import android.os.Parcelable

class ZCConnectionAuthorizationData(val name : String, val id : String, val type: Type) : Parcelable {

    enum class Type{
        ACCOUNT,
        CONNECTION
    }

    /**
     * Null strings read back as empty strings, and the type is looked up by the ordinal that
     * writeToParcel wrote.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()?:"",
        parcel.readString()?:"",
        Type.values()[parcel.readInt()]
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(id)
        parcel.writeInt(type.ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ZCConnectionAuthorizationData> {
        override fun createFromParcel(parcel: Parcel): ZCConnectionAuthorizationData {
            return ZCConnectionAuthorizationData(parcel)
        }

        override fun newArray(size: Int): Array<ZCConnectionAuthorizationData?> {
            return arrayOfNulls(size)
        }
    }
}
