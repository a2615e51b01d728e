package com.zoho.creator.framework.utils

import java.net.URLEncoder

/**
 * The server's base URL and the parameters that every request starts from. The V2 builders are
 * in ZCURLNew; the V1 ones here.
 */
object ZCURL {

    /** The Creator server, e.g. https://host; read as a property and as getCreatorServerURL(). */
    @get:JvmName("creatorServerURLProperty")
    val creatorServerURL: String
        get() = getCreatorServerURL()

    @JvmStatic
    fun getCreatorServerURL(): String = ZCURLNew.creatorServerURL

    /** A new list for each request; callers add their own parameters to it. */
    @JvmStatic
    fun getDefaultParams(): MutableList<BasicNameValuePair> = ArrayList()

    /** The whole URL of a URL pair, its parameters encoded into the query string. */
    @JvmStatic
    fun getEncodedURLString(urlPair: URLPair): String {
        val params = urlPair.nvPair
        if (params.isNullOrEmpty()) {
            return urlPair.url
        }
        val query = params.joinToString("&") {
            URLEncoder.encode(it.name, "UTF-8") + "=" + URLEncoder.encode(it.value ?: "", "UTF-8")
        }
        return urlPair.url + (if (urlPair.url.contains("?")) "&" else "?") + query
    }

    /** V1: the signed-in user's details, as XML. */
    @JvmStatic
    fun userPersonalInfoURL(): URLPair =
        URLPair("${getCreatorServerURL()}/api/xml/user", getDefaultParams(), ZCAPI("Fetch ZOHO User", null, null, null, null, null))

    /** V1: the user's applications, as JSON. */
    @JvmStatic
    fun appListURL(): URLPair =
        URLPair("${getCreatorServerURL()}/api/json/applications", getDefaultParams(), ZCAPI("Application List", null, null, null, null, null))
}
