package com.zoho.creator.framework.utils

import com.zoho.creator.framework.user.ZOHOUser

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

    /** The default parameters and the application's owner as "zc_ownername". */
    @JvmStatic
    fun getParamsWithOwner(appOwner: String?): MutableList<BasicNameValuePair> {
        val params = getDefaultParams()
        params.add(BasicNameValuePair("zc_ownername", appOwner))
        return params
    }

    /** The default parameters and the application's owner as "sharedBy" (the .do endpoints). */
    @JvmStatic
    fun getSharedByParamsWithOwner(appOwner: String?): MutableList<BasicNameValuePair> {
        val params = getDefaultParams()
        params.add(BasicNameValuePair("sharedBy", appOwner))
        return params
    }

    /**
     * Legacy calls carry the token as a parameter: without OAuth, the stored token of the signed-in
     * user goes into the caller's list as "authtoken".
     */
    @JvmStatic
    fun getAuthtokenAsParam(params: MutableList<BasicNameValuePair>) {
        if (ZOHOCreator.getOAuthImplementationEnabled()) {
            return
        }
        val authToken = ZOHOUser.getAuthTokenForOAuth() ?: return
        params.add(BasicNameValuePair("authtoken", authToken))
    }

    /** Takes the token (and its scope) out of a list, for calls to another server. */
    @JvmStatic
    fun removeAuthToken(params: MutableList<BasicNameValuePair>) {
        params.removeAll { it.name == "authtoken" || it.name == "scope" }
    }

    /** The CRM server of CRM lookups, on the host that getCrmURL() names. */
    @JvmStatic
    fun getCRMServerURL(): String = ZOHOCreator.prefix + "://" + ZOHOCreator.getCrmURL()

    /** "https://" or "http://", before a host that a request names by itself. */
    @JvmStatic
    fun getPrefixWithSlash(): String = ZOHOCreator.prefix + "://"

    /** The file preview engine (DASH video and audio), served by the Creator server here. */
    @JvmStatic
    val previewEngineServerURL: String
        get() = getCreatorServerURL()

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

    /**
     * A URL pair of an absolute http(s) URL: its query becomes the parameters (with extraParams
     * after them) and zcApp's headers go with it. Null for anything that is no such URL.
     */
    @JvmStatic
    @JvmOverloads
    fun getURLPairFromString(urlString: String, extraParams: List<BasicNameValuePair>? = null, zcApp: com.zoho.creator.framework.model.ZCApplication? = null): URLPair? {
        val uri = try {
            java.net.URI(urlString.trim())
        } catch (e: java.net.URISyntaxException) {
            return null
        }
        if (uri.scheme == null || !uri.scheme.startsWith("http") || uri.rawAuthority == null) {
            return null
        }
        val params = getDefaultParams()
        uri.rawQuery?.split("&")?.filter { it.isNotEmpty() }?.forEach {
            val name = java.net.URLDecoder.decode(it.substringBefore("="), "UTF-8")
            val value = java.net.URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
            params.add(BasicNameValuePair(name, value))
        }
        extraParams?.let { params.addAll(it) }
        val base = urlString.trim().substringBefore("?").substringBefore("#")
        val urlPair = URLPair(base, params, null, zcApp?.let { ZCURLNew.getDefaultHeaders(it) })
        urlPair.isParsingFromString = true
        return urlPair
    }
}
