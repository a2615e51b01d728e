/*
 * Holds one request parameter, a required name with an optional value, and carries it through a
 * Parcel. The Parcel constructor reads the two strings in the order writeToParcel writes them:
 * name, then value.
 */
package com.zoho.creator.framework.utils

import android.os.Parcel
import android.os.Parcelable

class BasicNameValuePair: Parcelable{
    val name: String
    val value: String?

    constructor(name: String, value: String?) {
        this.name = name
        this.value = value
    }

    /**
     * A null first string in the parcel throws here, because name cannot be null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()
    )


    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BasicNameValuePair> {
        override fun createFromParcel(parcel: Parcel): BasicNameValuePair {
            return BasicNameValuePair(parcel)
        }

        override fun newArray(size: Int): Array<BasicNameValuePair?> {
            return arrayOfNulls(size)
        }
    }
}
