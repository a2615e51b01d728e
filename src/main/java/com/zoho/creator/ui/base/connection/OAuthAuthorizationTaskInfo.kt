/*
 * Carries an OAuth authorization task together with its window title through a Parcel, writing and
 * reading the task first and then the title.
 */
package com.zoho.creator.ui.base.connection

import android.os.Parcel
import android.os.Parcelable
import com.zoho.creator.framework.model.connection.OAuthConnectionAuthorizationTask

class OAuthAuthorizationTaskInfo(val task: OAuthConnectionAuthorizationTask, val windowTitle: String) : Parcelable {

    /**
     * Reads in the same order writeToParcel writes; a missing task throws a NullPointerException
     * through !!, while a missing title becomes an empty string.
     */
    constructor(parcel: Parcel) : this(parcel.readParcelable(OAuthConnectionAuthorizationTask::class.java.classLoader)!!, parcel.readString() ?: "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(task, 0)
        parcel.writeString(windowTitle)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OAuthAuthorizationTaskInfo> {
        override fun createFromParcel(parcel: Parcel): OAuthAuthorizationTaskInfo {
            return OAuthAuthorizationTaskInfo(parcel)
        }

        override fun newArray(size: Int): Array<OAuthAuthorizationTaskInfo?> {
            return arrayOfNulls(size)
        }
    }
}
