package com.zoho.creator.framework.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The languages an application is translated into, as its section list reports them: the
 * translation type ("1", "2", ... as the server numbers it), the languages offered, and the
 * language chosen by default.
 */
class ZCTranslation(
    val type: String,
    val languages: List<LanguageConfiguration>,
    val defaultChoice: String
) : Parcelable {

    /** One language of the application: its name, and whether it is written right to left. */
    class LanguageConfiguration(val name: String, val isRTL: Boolean)

    /** Reads back what writeToParcel wrote, in the same order. */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        readLanguages(parcel),
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeInt(languages.size)
        for (language in languages) {
            parcel.writeString(language.name)
            parcel.writeByte(if (language.isRTL) 1 else 0)
        }
        parcel.writeString(defaultChoice)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ZCTranslation> {
        override fun createFromParcel(parcel: Parcel): ZCTranslation = ZCTranslation(parcel)
        override fun newArray(size: Int): Array<ZCTranslation?> = arrayOfNulls(size)

        private fun readLanguages(parcel: Parcel): List<LanguageConfiguration> {
            val count = parcel.readInt()
            val languages = ArrayList<LanguageConfiguration>(count)
            for (i in 0 until count) {
                val name = parcel.readString() ?: ""
                val isRTL = parcel.readByte() != 0.toByte()
                languages.add(LanguageConfiguration(name, isRTL))
            }
            return languages
        }
    }
}
