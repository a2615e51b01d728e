package com.zoho.creator.framework.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The languages an application is translated into, as its section list reports them.
 */
class ZCTranslation() : Parcelable {

    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ZCTranslation> {
        override fun createFromParcel(parcel: Parcel): ZCTranslation = ZCTranslation(parcel)
        override fun newArray(size: Int): Array<ZCTranslation?> = arrayOfNulls(size)
    }
}
