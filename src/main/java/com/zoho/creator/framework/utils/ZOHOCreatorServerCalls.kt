package com.zoho.creator.framework.utils

import android.content.Context
import android.os.Build
import android.util.Base64
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.BuildConfiguration
import com.zoho.creator.framework.interfaces.MobileInterface
import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper
import com.zoho.creator.framework.interfaces.ZCOauthHelper
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizationData
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizations
import com.zoho.creator.framework.model.connection.ZCConnectionForm
import com.zoho.creator.framework.network.CustomSocketFactory
import com.zoho.creator.framework.network.NetworkUtil
import com.zoho.creator.framework.user.ZOHOUser
import java.net.URI
import java.net.URISyntaxException
import java.io.File
import java.net.URLDecoder
import java.util.Locale
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject

/*
 * Server calls of ZOHOCreator whose answers JSONParserNew reads. JSONParserNew is not in the build
 * yet (app/out-of-build.txt), so they wait here, out of the build too; they move into the
 * ZOHOCreator object when JSONParserNew comes in.
 */

/** The components with these link names, as the server describes them (V2 API). */
@Throws(ZCException::class)
fun ZOHOCreator.getComponentDetails(zcApp: ZCApplication, compLinkNameList: List<String>): List<ZCComponent> {
    val urlPair = ZCURLNew.getComponentDetailFetchUrl(zcApp, compLinkNameList)
    val response = NetworkUtil.postURLUsingGETMethod(urlPair, "Component details")
    return JSONParserNew.parseComponentsDetailsResponse(zcApp, compLinkNameList.toMutableList(), response)
}

/** The connections that the application's scripts use. */
@Throws(ZCException::class)
fun ZOHOCreator.getConnectionReferencesForApp(zcApplication: ZCApplication): ArrayList<ZCConnection> {
    val response = NetworkUtil.postURLUsingGETMethod(ZCURLNew.getConnectionReferencesUrl(zcApplication), "Connection references")
    return JSONParserNew.parseConnectionReferencesResponse(response)
}

/** The names of the application's components that use the connection. */
@Throws(ZCException::class)
fun ZOHOCreator.getComponentsForConnection(zcApplication: ZCApplication, zcConnection: ZCConnection): ArrayList<String>? {
    val response = NetworkUtil.postURLUsingGETMethod(ZCURLNew.getComponentsUrlForConnection(zcApplication, zcConnection), "Connection components")
    return JSONParserNew.parseComponentsResponseForConnection(response)
}

/** The user's authorizations and connections of the same service that the connection can reuse. */
@Throws(ZCException::class)
fun ZOHOCreator.getExistingAuthorizationsForConnection(zcApplication: ZCApplication, zcConnection: ZCConnection): ZCConnectionAuthorizations {
    val response = NetworkUtil.postURLUsingGETMethod(ZCURLNew.getAuthorizationsUrlForConnection(zcApplication, zcConnection), "Connection authorizations")
    return JSONParserNew.parseExistingAuthorizationsResponseForConnection(response)
}

/** The form of parameters that the connection's service asks for to authorize it. */
@Throws(ZCException::class)
fun ZOHOCreator.getServiceAuthParamsForConnectionAuthorization(zcApplication: ZCApplication, zcConnection: ZCConnection): ZCConnectionForm {
    val response = NetworkUtil.postURLUsingGETMethod(ZCURLNew.getServiceAuthParamsUrlForConnectionAuthorization(zcApplication, zcConnection), "Connection auth params")
    return JSONParserNew.parseServiceAuthParamsResponseForConnection(response, zcApplication)
}

/**
 * Authorizes the connection with an existing authorization or connection of the user; a
 * connection-type one is reused under the given name. True when the server accepts it.
 */
@Throws(ZCException::class)
fun ZOHOCreator.reuseAuthorizationForConnection(zcApplication: ZCApplication, zcConnection: ZCConnection, authorizationData: ZCConnectionAuthorizationData, authNameForConnection: String?): Boolean {
    val urlPair = ZCURLNew.getReuseAuthorizationUrlForConnection(zcApplication, zcConnection, authorizationData)
    val body = JSONObject()
    if (authNameForConnection != null) {
        body.put("data", JSONObject().put("name", authNameForConnection))
    }
    val response = NetworkUtil.postURLUsingPostMethod(urlPair, "Reuse connection authorization", body.toString())
    return JSONParserNew.parseReuseAuthorizationResponseForConnection(response)
}

/**
 * Asks an on-premise server for the sign-in details of its accounts service: Accounts_URL,
 * Client_ID, Client_Secret, or Portal_Info for a customer portal.
 */
@Throws(ZCException::class)
fun ZOHOCreator.getOnPremiseClientDetails(serverURL: String): HashMap<String, Any> {
    val urlPair = ZCURLNew.getOnPremiseClientDetailsURL(serverURL)
    val response = NetworkUtil.postURLUsingGETMethod(urlPair, "On-premise client details")
    return JSONParserNew.parseOnPremiseClientDetails(response)
}
