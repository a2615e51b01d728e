/*
 * Holds one connection's identity, the service it links to, its connected and authorization state,
 * and its component names, and carries all of it through an Android Parcel. The three constructor
 * values are fixed, and the rest are set after construction. writeToParcel and the Parcel
 * constructor must keep the same field order, so a new field has to go in at the same place in
 * both.
 */
package com.zoho.creator.framework.model.connection

import android.os.Parcel
import android.os.Parcelable

import com.zoho.creator.framework.utils.ZCDataFetchState

import java.util.ArrayList

class ZCConnection(val connectionLinkName : String, val type: Int, val isWorkspaceHasEnvironment : Boolean) : Parcelable {

    var serviceLinkName : String = ""
    var serviceDisplayName : String = ""
    var serviceLogoUrl : String = ""
    var isConnected : Boolean = false
    var isEnvironmentBased : Boolean = false
    /**
     * Starts as true, so a connection allows authorization until a caller sets otherwise.
     */
    var isAuthorizationAllowed : Boolean = true
    var components : ArrayList<String>? = null
    var componentsDataFetchState = ZCDataFetchState.NOT_FETCHED
    var authorizationNotAllowedReason : String? = null

    /** Reads the fields in the order that writeToParcel writes them. */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readInt(), parcel.readByte() == 1.toByte()) {
        isConnected = parcel.readByte() == 1.toByte()
        serviceLinkName = parcel.readString() ?: ""
        serviceDisplayName = parcel.readString() ?: ""
        serviceLogoUrl = parcel.readString() ?: ""
        isAuthorizationAllowed = parcel.readByte() == 1.toByte()
        authorizationNotAllowedReason = parcel.readString()
        // A null components list written by writeStringList comes back as null here, so null
        // survives the round trip.
        components = parcel.createStringArrayList()
        // The state is stored by ordinal, so the writing and reading sides must use the same
        // ZCDataFetchState entry order.
        componentsDataFetchState = ZCDataFetchState.values()[parcel.readInt()]
        isEnvironmentBased = parcel.readByte() == 1.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(connectionLinkName)
        parcel.writeInt(type)
        // Booleans are written as one byte, 1 for true and 0 for false, which the == 1 checks on
        // reading rely on.
        parcel.writeByte(if (isWorkspaceHasEnvironment) 1 else 0)
        parcel.writeByte(if (isConnected) 1 else 0)
        parcel.writeString(serviceLinkName)
        parcel.writeString(serviceDisplayName)
        parcel.writeString(serviceLogoUrl)
        parcel.writeByte(if (isAuthorizationAllowed) 1 else 0)
        parcel.writeString(authorizationNotAllowedReason)
        parcel.writeStringList(components)
        parcel.writeInt(componentsDataFetchState.ordinal)
        parcel.writeByte(if (isEnvironmentBased) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for it when
         * unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ZCConnection> = object : Parcelable.Creator<ZCConnection> {
            override fun createFromParcel(parcel: Parcel): ZCConnection = ZCConnection(parcel)

            override fun newArray(size: Int): Array<ZCConnection?> = arrayOfNulls(size)
        }

        /**
         * @param type pass the connection type which is got from the server
         *
         * Returns the type unchanged when it is 1 or 2; every other type is mapped to 3.
         */
        fun getConnectionType(type: Int): Int {
            when (type) {
                1, 2 -> {
                    return type
                }
                else -> {
                    return 3
                }
            }
        }
    }
}
