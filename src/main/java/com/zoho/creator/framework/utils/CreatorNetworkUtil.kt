/*
 * Fetches the user details or the application list over the network, picking the request path by
 * APIVersion. V2 builds its URL with ZCURLNew and uses a GET helper; other versions use ZCURL's
 * URL pairs with a POST call. A failed response becomes a ZCException carrying the localized
 * generic error text, so callers get either response data or an exception.
 */
package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.network.NetworkUtil

object CreatorNetworkUtil {

    /**
     * Returns the V2 output as it is, or the document from postURLXML for other versions, hence
     * Any?; callers must cast by the version they passed.
     */
    fun getUserDetailsResponse(apiVersion: APIVersion) : Any? {
        return if(apiVersion == APIVersion.V2) {

            val userDetailsURLV2 = ZCURLNew.getUserDetailsURLV2()
            val output = NetworkUtil.postURLUsingGETMethod(userDetailsURLV2,"User Details API")
            // An empty V2 body counts as failure; unlike the other branch, no API details are
            // attached to this exception.
            if (output.isEmpty()) {
                val resourceString = ZOHOCreator.getResourceString()
                val errorOccurredString = resourceString.getString("an_error_has_occured")
                val zcException = ZCException(errorOccurredString, 2, "User details response is empty")
                throw zcException
            }
            return output
        } else {
            val userDetailsURL: URLPair = ZCURL.userPersonalInfoURL()
            var document = NetworkUtil.postURLXML(userDetailsURL.url, userDetailsURL.nvPair)
            // Only null is checked on this path; a document that is not null is returned without
            // inspection.
            if (document == null) {
                val errorString: String
                var resourceString: ResourceString = ZOHOCreator.getResourceString()
                errorString = resourceString.getString("an_error_has_occured")
                val zcException = ZCException(errorString, 2, "")
                zcException.setApiDetails("Fetch ZOHO User", userDetailsURL.zcApi)
                throw zcException
            }
            return document
        }
    }

    /**
     * workSpace may be null; its name is used only for V2, and the older path ignores it.
     */
    fun getApplicationListResponse(workSpace: ZCWorkSpace?,apiVersion: APIVersion): String? {
        var urlPair:URLPair
        var response:String?
       val apiString:String = "App List API"
        if(apiVersion == APIVersion.V2) {
             urlPair = ZCURLNew.getApplicationListURLV2(workSpace?.name)
            response = NetworkUtil.postURLUsingGETMethod(urlPair,apiString)
        }else {
            urlPair = ZCURL.appListURL()
            response = NetworkUtil.postURL(urlPair.url, urlPair.nvPair)
        }
        // Null and empty bodies both fail for either version. The exception records the urlPair's
        // zcApi, which may itself be null.
        if (response == null || response.isEmpty()) {
            val errorString: String
            var resourceString: ResourceString = ZOHOCreator.getResourceString()
            errorString = resourceString.getString("an_error_has_occured")
            val zcException = ZCException(errorString, 2, "")
            zcException.setApiDetails("Fetch application list", urlPair.zcApi)
            throw zcException
        }
        return response
    }

}
