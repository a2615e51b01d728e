/*
 * ZCAPI carries a server call's name and, optionally, its application, owner, component type,
 * component and extra details, so that an error report can name the call. getZCAPIDetails turns
 * those fields into text. writeToParcel and the parcel constructor move the six fields across a
 * Parcel in one fixed order. The companion object appends timestamped lines to log files in a
 * folder under the app's files directory, and can delete that folder.
 */
package com.zoho.creator.framework.utils

import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import com.zoho.creator.framework.model.components.ZCComponentType

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Names one call to the server (what it does and on which component), so that an error can say
 * which call failed. The log files it writes hold what the user's calls did.
 */
class ZCAPI(
    val apiName: String,
    val appLinkName: String?,
    val appOwner: String?,
    val componentType: ZCComponentType?,
    val componentLinkName: String?,
    val extraDetails: String?
) : Parcelable {

    /**
     * Reads the fields in the order writeToParcel wrote them; the -1 written for a null component
     * type reads back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it < 0) null else ZCComponentType.values()[it] },
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Null fields are skipped, e.g. apiName "Section list" with only appOwner "a" gives "API:
     * Section list\nOwner: a"; without includeComponent only the first line is built.
     */
    fun getZCAPIDetails(includeComponent: Boolean): String {
        val details = StringBuilder("API: ").append(apiName)
        if (includeComponent) {
            appOwner?.let { details.append("\nOwner: ").append(it) }
            appLinkName?.let { details.append("\nApplication: ").append(it) }
            componentType?.let { details.append("\nComponent type: ").append(it.name) }
            componentLinkName?.let { details.append("\nComponent: ").append(it) }
            extraDetails?.let { details.append("\n").append(it) }
        }
        return details.toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(apiName)
        parcel.writeString(appLinkName)
        parcel.writeString(appOwner)
        // The ordinal stands for the enum across the parcel; -1 marks no type.
        parcel.writeInt(componentType?.ordinal ?: -1)
        parcel.writeString(componentLinkName)
        parcel.writeString(extraDetails)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ZCAPI> {

        private const val LOG_FOLDER = "user-accessed-info"

        override fun createFromParcel(parcel: Parcel): ZCAPI = ZCAPI(parcel)

        override fun newArray(size: Int): Array<ZCAPI?> = arrayOfNulls(size)

        @JvmStatic
        fun writeLogMessage(tag: String, message: String) {
            writeToFile("api_log.txt", tag, message)
        }

        @JvmStatic
        fun writeOAuthLogMessage(tag: String, message: String) {
            writeToFile("oauth_log.txt", tag, message)
        }

        /** Deletes every log file that the user's calls wrote. */
        @JvmStatic
        fun deleteAllUserAccessedInfoFiles() {
            File(ZOHOCreator.filesDir, LOG_FOLDER).deleteRecursively()
        }

        /**
         * Any failure, such as a folder that can't be made, is only logged, so callers never see
         * an exception.
         */
        private fun writeToFile(fileName: String, tag: String, message: String) {
            try {
                val folder = File(ZOHOCreator.filesDir, LOG_FOLDER)
                folder.mkdirs()
                val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
                // appendText creates the file when missing; each entry is one line, "time tag:
                // message".
                File(folder, fileName).appendText("$time $tag: $message\n")
            } catch (e: Exception) {
                Log.e("ZCAPI", e.message ?: "")
            }
        }
    }
}
