/*
 * Builds URLPair request descriptors (URL, query parameters, an optional ZCAPI descriptor and
 * optional headers) for page-related server endpoints, without sending anything. V1 builds the
 * older HTML view URL from owner-shared parameters. V2 builds
 * "/mobileapi/v2/<owner>/<app>/<component>/..." URLs from a ZCComponent: it starts from
 * ZCURL.getDefaultParams(), may add locale and language, then appends the caller's parameters. The
 * "temp" variants use a "/temp/" path segment and pass no request headers.
 * getURLForJSWidgetRequest resolves a widget request against either the Creator server or a
 * prefixed host.
 */
package com.zoho.creator.framework.api

import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.page.ZCJSWidgetRequest
import com.zoho.creator.framework.utils.BasicNameValuePair
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.ZCAPI
import com.zoho.creator.framework.utils.ZCURL
import com.zoho.creator.framework.utils.ZCURLNew
import com.zoho.creator.framework.utils.ZOHOCreator

object PageAPI {

    object V1 {

        /**
         * The locale is sent as language_country from the device locale, for example "en_US".
         * zc_language is added whenever the per-app map holds an entry, even a blank one. Any
         * caller pairs go last, after the fixed parameters.
         */
        fun htmlViewURL(appLinkName: String, viewLinkName: String, appOwner: String, htmlViewNameValuePairs: List<BasicNameValuePair>?): URLPair {
            val zcApi = ZCAPI("Html View", appLinkName, appOwner, ZCComponentType.PAGE, viewLinkName, null)
            val params = ZCURL.getSharedByParamsWithOwner(appOwner)
            params.add(BasicNameValuePair("appLinkName", appLinkName))
            params.add(BasicNameValuePair("viewLinkName", viewLinkName))
            params.add(BasicNameValuePair("zc_locale", "${ZOHOCreator.getDeviceLocale().language}_${ZOHOCreator.getDeviceLocale().country}"))
            // The language map is keyed by link name and owner joined with an underscore, for
            // example app "app1" and owner "owner1" give "app1_owner1".
            if(ZOHOCreator.userSelectedLanguageForApplicationHashMap[appLinkName+"_"+appOwner] != null) {
                params.add(BasicNameValuePair("zc_language", ZOHOCreator.userSelectedLanguageForApplicationHashMap[appLinkName+"_"+appOwner]?:""))
            }
            if (htmlViewNameValuePairs != null){
                params.addAll(htmlViewNameValuePairs)
            }
            return URLPair(ZCURL.getCreatorServerURL()+"/showHtmlViewApi.do", params, zcApi)
        }

    }

    object V2 {

        /**
         * Parameter order is defaults, zc_locale, optional zc_language, then queryParams. Pairs
         * with the same name are not merged or removed.
         */
        fun getPageURL(zcComponent: ZCComponent, queryParams: List<BasicNameValuePair>): URLPair {
            val appOwner = zcComponent.appOwner
            val appLinkName = zcComponent.appLinkName
            val componentLinkName = zcComponent.componentLinkName
            val requestHeaders = ZCURLNew.getDefaultHeaders(zcComponent.zcApp)
            val zcApi = ZCAPI("Page content fetch api", appLinkName, appOwner, ZCComponentType.ZML_PAGE,componentLinkName, null)
            val finalParams = ZCURL.getDefaultParams()
            finalParams.add(BasicNameValuePair("zc_locale", "${ZOHOCreator.getDeviceLocale().language}_${ZOHOCreator.getDeviceLocale().country}"))
            val userSelectedLangForApp = ZOHOCreator.userSelectedLanguageForApplicationHashMap[appLinkName+"_"+appOwner]
            // zc_language is skipped when there is no entry, when the entry is blank, or when it
            // equals "def". The comparison is case-sensitive because ignoreCase is false, so "DEF"
            // is still sent.
            if(userSelectedLangForApp != null && userSelectedLangForApp.isNotBlank() && !userSelectedLangForApp.equals("def", false)) {
                finalParams.add(BasicNameValuePair("zc_language", ZOHOCreator.userSelectedLanguageForApplicationHashMap[appLinkName+"_"+appOwner]?:""))
            }
            finalParams.addAll(queryParams)
            return URLPair(ZCURL.getCreatorServerURL() + "/mobileapi/v2/$appOwner/$appLinkName/$componentLinkName/getMobilePage", finalParams, zcApi, requestHeaders)
        }

        /**
         * Adds only fileName to the defaults, with no locale or language. It passes null instead
         * of a ZCAPI descriptor but still sends the app's default headers.
         */
        fun getMyLibraryImageSourceDownloadUrlForPage(zcComponent: ZCComponent, fileName: String): URLPair {
            val finalParams = ZCURL.getDefaultParams()
            finalParams.add(BasicNameValuePair("fileName", fileName))
            return URLPair(ZCURL.getCreatorServerURL() + "/mobileapi/v2/${zcComponent.appOwner}/${zcComponent.appLinkName}/${zcComponent.componentLinkName}/pageImage", finalParams, null, ZCURLNew.getDefaultHeaders(zcComponent.zcApp))
        }


        /**
         * Unlike getPageURL and getZMLPageFetchURL, sends no zc_locale or zc_language, only the
         * defaults followed by queryParams.
         */
        fun getUpdatedZMLFetchURL(zcComponent: ZCComponent, queryParams: List<BasicNameValuePair>): URLPair {

            val appOwner = zcComponent.appOwner
            val appLinkName = zcComponent.appLinkName
            val componentLinkName = zcComponent.componentLinkName
            val requestHeaders = ZCURLNew.getDefaultHeaders(zcComponent.zcApp)
            val zcApi = ZCAPI("Get updated XML for Page", appLinkName, appOwner, ZCComponentType.ZML_PAGE, componentLinkName, null)
            val finalParams = ZCURL.getDefaultParams()
            finalParams.addAll(queryParams)

            return URLPair(ZCURL.getCreatorServerURL() + "/mobileapi/v2/$appOwner/$appLinkName/$componentLinkName/updatedzml", finalParams, zcApi, requestHeaders)
        }

        /**
         * Same parameters and descriptor as getUpdatedZMLFetchURL, but it targets the temp
         * "getupdatedzml" path and builds URLPair without request headers.
         */
        fun getUpdatedZMLFetchTempURL(zcComponent: ZCComponent, queryParams: List<BasicNameValuePair>): URLPair {

            val appOwner = zcComponent.appOwner
            val appLinkName = zcComponent.appLinkName
            val componentLinkName = zcComponent.componentLinkName
            val zcApi = ZCAPI("Get updated XML for Page", appLinkName, appOwner, ZCComponentType.ZML_PAGE, componentLinkName, null)
            val finalParams = ZCURL.getDefaultParams()
            finalParams.addAll(queryParams)

            return URLPair(ZCURL.getCreatorServerURL() + "/mobileapi/v2/temp/$appOwner/$appLinkName/$componentLinkName/getupdatedzml", finalParams, zcApi)
        }

        /**
         * Builds its parameters exactly as getPageURL does and differs only in the "getPageZml"
         * endpoint.
         */
        fun getZMLPageFetchURL(zcComponent: ZCComponent, queryParams: List<BasicNameValuePair>): URLPair {

            val appOwner = zcComponent.appOwner
            val appLinkName = zcComponent.appLinkName
            val componentLinkName = zcComponent.componentLinkName
            val requestHeaders = ZCURLNew.getDefaultHeaders(zcComponent.zcApp)
            val zcApi = ZCAPI("Page content fetch api", appLinkName, appOwner, ZCComponentType.ZML_PAGE, componentLinkName, null)
            val finalParams = ZCURL.getDefaultParams()
            finalParams.add(BasicNameValuePair("zc_locale", "${ZOHOCreator.getDeviceLocale().language}_${ZOHOCreator.getDeviceLocale().country}"))
            val userSelectedLangForApp = ZOHOCreator.userSelectedLanguageForApplicationHashMap[appLinkName+"_"+appOwner]
            if(userSelectedLangForApp != null && userSelectedLangForApp.isNotBlank() && !userSelectedLangForApp.equals("def", false)) {
                finalParams.add(BasicNameValuePair("zc_language", ZOHOCreator.userSelectedLanguageForApplicationHashMap[appLinkName+"_"+appOwner]?:""))
            }
            finalParams.addAll(queryParams)

            return URLPair(ZCURL.getCreatorServerURL() + "/mobileapi/v2/$appOwner/$appLinkName/$componentLinkName/getPageZml", finalParams, zcApi, requestHeaders)
        }

        /**
         * The ZCAPI detail text embeds elementId and the raw args, so a null args reads as "btn1 ;
         * args = null" for elementId "btn1". This path has an extra "/page/" segment before the
         * component link name.
         */
        fun getExecuteFunctionURLForZMLPage(zcComponent: ZCComponent, elementId: String, args: String?, config: String?): URLPair {
            val appOwner = zcComponent.appOwner
            val appLinkName = zcComponent.appLinkName
            val componentLinkName = zcComponent.componentLinkName
            val requestHeaders = ZCURLNew.getDefaultHeaders(zcComponent.zcApp)
            val zcApi = ZCAPI("Execute ZML Function", appLinkName, appOwner, ZCComponentType.ZML_PAGE, componentLinkName, "$elementId ; args = $args")
            val finalParams = ZCURL.getDefaultParams()
            finalParams.add(BasicNameValuePair("elementId", elementId))
            // A null or empty args is always sent as the empty JSON object "{}", so the args
            // parameter is always present.
            if (args != null && args.isNotEmpty()) {
                finalParams.add(BasicNameValuePair("args", args))
            } else {
                finalParams.add(BasicNameValuePair("args", "{}"))
            }
            // config is sent only when it is non-null and non-empty. Otherwise it is omitted
            // entirely rather than defaulted.
            if (config != null && config.isNotEmpty()) {
                finalParams.add(BasicNameValuePair("config", config))
            }
            return URLPair(ZCURL.getCreatorServerURL() + "/mobileapi/v2/$appOwner/$appLinkName/page/$componentLinkName/pageNewBtnAction", finalParams, zcApi, requestHeaders)
        }

        fun getExternalDataURLForZMLPage(zcComponent: ZCComponent, params: MutableList<BasicNameValuePair>): URLPair {
            val appOwner = zcComponent.appOwner
            val appLinkName = zcComponent.appLinkName
            val componentLinkName = zcComponent.componentLinkName
            val requestHeaders = ZCURLNew.getDefaultHeaders(zcComponent.zcApp)
            val zcApi = ZCAPI("External page data fetch api", appLinkName, appOwner, ZCComponentType.ZML_PAGE, componentLinkName, null)
            // finalParams is the caller's own list, not a copy, so the defaults are appended to
            // that list in place. They end up after the caller's entries, the reverse of the order
            // used by the other V2 builders.
            val finalParams = params
            finalParams.addAll(ZCURL.getDefaultParams())
            return URLPair(ZCURL.getCreatorServerURL() + "/mobileapi/v2/$appOwner/$appLinkName/$componentLinkName/externalpagedata", finalParams, zcApi, requestHeaders)
        }

        fun getExternalDataTempURLForZMLPage(zcComponent: ZCComponent, params: MutableList<BasicNameValuePair>): URLPair {
            val appOwner = zcComponent.appOwner
            val appLinkName = zcComponent.appLinkName
            val componentLinkName = zcComponent.componentLinkName
            val zcApi = ZCAPI("External page data fetch api", appLinkName, appOwner, ZCComponentType.ZML_PAGE, componentLinkName, null)
            val finalParams = params
            // As in getExternalDataURLForZMLPage, this adds to the caller's list in place. The
            // URLPair carries no request headers.
            finalParams.addAll(ZCURL.getDefaultParams())
            return URLPair(ZCURL.getCreatorServerURL() + "/mobileapi/v2/temp/$appOwner/$appLinkName/$componentLinkName/getexternalpagedata", finalParams, zcApi)
        }
    }

    fun getURLForJSWidgetRequest(zcComponent: ZCComponent, request: ZCJSWidgetRequest): URLPair {
        val params = ZCURL.getDefaultParams()
        // An empty host resolves to the Creator server URL plus "/". For example, path "api/x"
        // gives "<server>/api/x". Any other host is placed after ZCURL's prefix-with-slash, and
        // the path is appended directly in both cases.
        val url = if (request.host.isEmpty()) {
            "${ZCURL.getCreatorServerURL()}/"
        } else {
            "${ZCURL.getPrefixWithSlash()}${request.host}"
        }
        val requestParams = request.params
        // The widget's query string is parsed into pairs only when it is non-null and not blank.
        // Otherwise just the default parameters are sent.
        if (requestParams != null && requestParams.isNotBlank()) {
            params.addAll(ZOHOCreator.getQueryStringParams(requestParams, true))
        }
        // No ZCAPI descriptor is attached, but the app's default headers are.
        return URLPair(
            "$url${request.path}",
            params,
            null,
            ZCURLNew.getDefaultHeaders(zcComponent.zcApp)
        )
    }
}
