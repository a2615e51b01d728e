package com.zoho.creator.framework.model

import android.os.Parcel
import android.os.Parcelable

/**
 * An application of the server's gallery that the user chose to install: its link name, name,
 * icon text and theme colour as the gallery shows them. Once the server accepts the install it
 * carries the installation task id; when the server refuses, the error message.
 */
class ZCGalleryApplication : ZCApplication {

    constructor(appLinkName: String, appName: String?) : super(null, appName, appLinkName, false, null)

    constructor(parcel: Parcel) : super(parcel) {
        errorMessage = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(errorMessage)
    }

    internal class Creator : Parcelable.Creator<ZCGalleryApplication> {
        override fun createFromParcel(parcel: Parcel): ZCGalleryApplication {
            return ZCGalleryApplication(parcel)
        }

        override fun newArray(size: Int): Array<ZCGalleryApplication?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ZCGalleryApplication> = Creator()
    }
}
