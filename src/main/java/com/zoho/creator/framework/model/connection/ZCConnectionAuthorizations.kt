/*
 * Groups existing authorizations and connections into two nullable lists. The lists are parcelled
 * one after the other, and the class reports whether either list has anything in it.
 */
package com.zoho.creator.framework.model.connection

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

class ZCConnectionAuthorizations() : Parcelable{

    var authorizations : ArrayList<ZCConnectionAuthorizationData>? = null
    var connections : ArrayList<ZCConnectionAuthorizationData>? = null

    constructor(parcel: Parcel) : this() {
        // Both lists are built with ZCConnectionAuthorizationData's companion CREATOR and are read
        // in the same order that writeToParcel writes them.
        authorizations = parcel.createTypedArrayList(ZCConnectionAuthorizationData)
        connections = parcel.createTypedArrayList(ZCConnectionAuthorizationData)
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(authorizations)
        parcel.writeTypedList(connections)
    }

    fun isExistingAuthorizationsAvailable() : Boolean{
        // True when at least one list has an element. For example, null authorizations with a
        // one-item connections list gives true, while both lists null or empty gives false.
        return !(authorizations.isNullOrEmpty() && connections.isNullOrEmpty())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ZCConnectionAuthorizations> {
        override fun createFromParcel(parcel: Parcel): ZCConnectionAuthorizations {
            return ZCConnectionAuthorizations(parcel)
        }

        override fun newArray(size: Int): Array<ZCConnectionAuthorizations?> {
            return arrayOfNulls(size)
        }
    }
}
