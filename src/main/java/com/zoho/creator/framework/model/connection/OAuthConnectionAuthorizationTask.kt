/*
 * Carries an authorization URL together with how its result is to be handled, and moves the pair
 * through an Android Parcel. It is also a Task, so it can be passed where a workflow task is
 * expected.
 */
package com.zoho.creator.framework.model.connection

import android.os.Parcel
import android.os.Parcelable

import com.zoho.creator.framework.model.workflow.Task

class OAuthConnectionAuthorizationTask(val url : String, val handlingType : HandlingType) : Task,Parcelable {

    enum class HandlingType{
        TYPE_INTERCEPTION,
        TYPE_POST_MESSAGE
    }

    /**
     * Reads the url and then the handling type's ordinal, in the order writeToParcel writes them;
     * a null url comes back as an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()?:"",
        HandlingType.values()[parcel.readInt()])

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeInt(handlingType.ordinal)
    }
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OAuthConnectionAuthorizationTask> {
        override fun createFromParcel(parcel: Parcel): OAuthConnectionAuthorizationTask {
            return OAuthConnectionAuthorizationTask(parcel)
        }
        override fun newArray(size: Int): Array<OAuthConnectionAuthorizationTask?> {
            return arrayOfNulls(size)
        }
    }
}
