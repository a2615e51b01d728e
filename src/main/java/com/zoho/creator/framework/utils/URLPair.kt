/*
 * Bundles a request URL with an optional parameter list, a ZCAPI and optional headers, and makes
 * the bundle Parcelable. Every construction, including unparcelling, records its zcApi with
 * ZOHOCreator as the last accessed API. writeToParcel and the Parcel constructor must keep the
 * same order: url, parameter list, zcApi, then headers as a Bundle or null.
 */
package com.zoho.creator.framework.utils

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

class URLPair constructor(val url: String, nvPair: List<BasicNameValuePair>?,
                val zcApi: ZCAPI?
                , val headers: Map<String, String>? = null) :
    Parcelable {


        /**
         * This flag is not written to the Parcel, so an unparcelled copy always starts as false.
         */
        var isParsingFromString = false

    /**
     * The setter is private, so only addParamsToParamList can replace the list.
     */
    var nvPair = nvPair
        private set

    /**
     * Runs on unparcelling too, so rebuilding a pair overwrites the last accessed ZCAPI, even with
     * null.
     */
    init {
        ZOHOCreator.setLastAccessedZCAPI(zcApi)
    }

    /**
     * Reads the fields in writeToParcel's order; a null url string throws.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.createTypedArrayList(BasicNameValuePair.CREATOR),
            parcel.readParcelable(ZCAPI::class.java.classLoader),
        readHeaders(parcel)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(url)
        writeTypedList(nvPair)
        writeParcelable(zcApi, flags)
        // A null Bundle marks absent headers, so readHeaders gives back null, while an empty map
        // comes back as an empty map.
        if (headers == null) {
            writeBundle(null)
        } else {
            val headersBundle = Bundle()
            headers.entries.forEach { header ->
                headersBundle.putString(header.key, header.value)
            }
            writeBundle(headersBundle)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    fun toURLString(): String{
        return ZCURL.getEncodedURLString(this)
    }


    /**
     * Appends in place to an ArrayList, so anyone holding nvPair sees the new params; any other
     * list (it may be read-only) is replaced by a copy with them. A null nvPair leaves nothing
     * changed.
     */
    fun addParamsToParamList(paramsMap:List<BasicNameValuePair>) {
        val list = nvPair
        if (list is ArrayList) {
            list.addAll(paramsMap)
        } else if (list != null) {
            nvPair = list + paramsMap
        }
    }

    companion object CREATOR : Parcelable.Creator<URLPair> {
        override fun createFromParcel(parcel: Parcel): URLPair {
            return URLPair(parcel)
        }

        override fun newArray(size: Int): Array<URLPair?> {
            return arrayOfNulls(size)
        }

        /**
         * Copies each Bundle key into a new mutable map; a key whose value is not a String throws
         * on the !! check.
         */
        private fun readHeaders(parcel: Parcel): Map<String, String>? {
            val headersBundle = parcel.readBundle()
            return if (headersBundle == null) {
                null
            } else {
                val headersMap = mutableMapOf<String, String>()
                for (header in headersBundle.keySet()) {
                    headersMap[header] = headersBundle.getString(header)!!
                }
                headersMap
            }
        }

    }

}
