/*
 * Builds request descriptions for the server's v2 REST endpoints. Each builder returns a URLPair
 * holding a full URL, a mutable query-parameter list, a null third argument and, for app-scoped
 * calls, a header map. Builders start from ZCURL.getDefaultParams(), add their own parameters, and
 * take the host from creatorServerURL or ZCURL.getCreatorServerURL(). Headers come from
 * getDefaultHeaders, which reads the application's current environment and demo user, so callers
 * must set those on the ZCApplication before building a URL. Nothing is cached: host, portal mode
 * and current application are read from global state on every call.
 */
package com.zoho.creator.framework.utils

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCDemoUserIdNamePair
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.components.report.ExportConfig
import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizationData
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.constants.APIHeaderConstants
import org.json.JSONArray
import org.json.JSONObject

/**
 * The class has only a companion object, so every builder is called statically and keeps no state
 * of its own between calls.
 */
class ZCURLNew {
    companion object {
        /**
         * Returns null for a production app, which most builders below then pass straight into
         * URLPair as "no headers".
         */
        fun getDefaultHeaders(zcApp: ZCApplication): HashMap<String, String>? {
            return getEnvironmentHeaders(zcApp.currentEnvironment, zcApp.currentDemoUser)
        }

        /**
         * Example: a non-production environment with a demo user whose id is "42" yields
         * {environment: <mapped value>, demo_user_id: "42"}. The same environment with no demo
         * user yields only the environment entry. PRODUCTION always yields null, never an empty
         * map.
         */
        fun getEnvironmentHeaders(
            environment: ZCEnvironment,
            currentDemoUser: ZCDemoUserIdNamePair?
        ): HashMap<String, String>? {
            if(environment != ZCEnvironment.PRODUCTION) {
                val headers = hashMapOf<String, String>()
                // Map.getValue throws NoSuchElementException when the environment has no entry in
                // ZCEnvironmentValues, so every non-production environment needs a mapping there.
                headers["environment"] = APIHeaderConstants.ZCEnvironmentValues.getValue(environment)
                // A demo user with id "-1" is treated like no demo user, so no demo_user_id header
                // is added.
                if(currentDemoUser != null && currentDemoUser.id != "-1") {
                    headers["demo_user_id"] = currentDemoUser.id
                }
                return headers
            }
            return null
        }

        /**
         * Computed on every read, so it follows changes to prefix, domain settings and sign-in
         * state. The result has the form "<prefix>://<host>", with the host taken from domainType
         * 1.
         */
        internal val creatorServerURL: String
            get() {
                var creatorUrl = ZOHOCreator.prefix + "://" + this.getServerURLwithDomain(1)
                // With OAuth enabled the helper must exist and, for a signed-in user, must return
                // a non-null transformed URL; both are forced with !! and throw otherwise. A user
                // who is not signed in gets the untransformed URL.
                if (ZOHOCreator.oAuthImplementationEnabled) {
                    val authHelper = ZOHOCreator.getZCOAuthHelper()!!
                    if(authHelper.isUserSignedIn()) {
                        return authHelper.getTransformedUrl(creatorUrl)!!
                    }
                }
                return creatorUrl
            }

        // domainType: 1 creator, 2 export, 3 CRM, 4 contacts, 5 accounts, 6 maps API
        private fun getServerURLwithDomain(domainType: Int): String {
            var domain: String?
            var domainURL: String
            var serviceName: String
            var domainbd: String?
            domain = ZOHOUser.isPfx
            val domainSub = ZOHOUser.dclPfx
            domainbd = ZOHOUser.dclBd
            // These defaults equal the domainType 1 values, so any domainType outside 1..6
            // resolves like the creator domain.
            serviceName = ZOHOCreator.getCreatorServiceNameInUrl()
            domainURL = ZOHOCreator.getDefaultCreatorDomain()
            if (domainType == 1) {
                serviceName = ZOHOCreator.getCreatorServiceNameInUrl()
                domainURL = ZOHOCreator.getDefaultCreatorDomain()
            } else if (domainType == 2) {
                serviceName = ZOHOCreator.getCreatorExportServiceNameInUrl()
                domainURL = ZOHOCreator.getCreatorExportURL()
            } else if (domainType == 3) {
                serviceName = ZOHOCreator.getCrmServiceNameInUrl()
                domainURL = ZOHOCreator.getCrmURL()
            } else if (domainType == 4) {
                serviceName = ZOHOCreator.getContactsServiceNameInUrl()
                domainURL = ZOHOCreator.getContactsURL()
            } else if (domainType == 5) {
                serviceName = ZOHOCreator.getAccountsServiceNameInUrl()
                domainURL = ZOHOCreator.getDefaultAccountsDomain()
            } else if (domainType == 6)  {
                serviceName = ZOHOCreator.getMapsAPIServiceNameInUrl()
                domainURL = ZOHOCreator.getMapsAPIURL()
            }
            // The flag alone is not enough. With an empty dclPfx, this branch is skipped and the
            // dclBd or default-domain branches decide.
            if (domain?.equals("true") == true && !domainSub.isNullOrEmpty()) {
                domain = "$domainSub-$serviceName"
                // An empty dclBd here falls back to the hard-coded suffix rather than to
                // domainURL.
                domain = if (!domainbd.isNullOrEmpty()) {
                    "$domain.$domainbd"
                } else {
                    "$domain.zoho.com"
                }

            } else if (!domainbd.isNullOrEmpty()) {
                // dclBd also applies when the prefix flag is off. In that case the type's
                // configured domainURL is ignored, and only its service name is kept.
                domain = "$serviceName."+domainbd

            } else {
                // Only here is the per-type configured domain used unchanged.
                domain = domainURL
            }
            return domain
        }

        /**
         * Unlike the other builders, this one does not start from the default params; the only
         * query parameter is iframeUrl, carrying the given IAM URL.
         */
        fun getCustomizedOAuthPortalLoginUrl(iamUrl: String): URLPair {
            val params = mutableListOf<BasicNameValuePair>()
            params.add(BasicNameValuePair("iframeUrl", iamUrl))
            return URLPair(
                "${ZOHOCreator.prefix}://${ZOHOCreator.getMobilePortalURL()}",
                params,
                null
            )
        }

        /**
         * The host comes from the portal domain rather than the creator server URL; the portal to
         * look up is passed as the portal_url parameter.
         */
        fun getPortalDetailsV2(portalURL: String): URLPair? {
            val params = ZCURL.getDefaultParams()
            params.add(BasicNameValuePair("portal_url", portalURL))
            val prefix = ZOHOCreator.prefix + "://"
            return URLPair(
                "${prefix}${ZOHOCreator.getPortalDomain()}/api/v2/portaldetails",
                params,
                null
            )
        }

        /**
         * A non-zero portal ID means portal mode. The current application must then be set,
         * because it is forced with !!, and its link name and owner scope the request. With portal
         * ID 0 only the default params are sent.
         */
        fun getUserDetailsURLV2(): URLPair {
            val params = ZCURL.getDefaultParams()
            if (ZOHOCreator.getPortalID() != 0L) {
                val selectedApp = ZOHOCreator.getCurrentApplication()!!
                params.add(BasicNameValuePair("applinkname", selectedApp.appLinkName))
                params.add(BasicNameValuePair("sharedBy", selectedApp.appOwner))
            }
            return URLPair(
                "${ZCURL.getCreatorServerURL()}/api/v2/user",
                params,
                null
            )
        }

        /**
         * Same portal-mode scoping as getUserDetailsURLV2: applinkname and sharedBy are added only
         * when the portal ID is non-zero, and a current application is then required.
         */
        fun getPushNotificationInstallIdURLV2(): URLPair {
            val params = ZCURL.getDefaultParams()
            if (ZOHOCreator.getPortalID() != 0L) {
                val selectedApp = ZOHOCreator.getCurrentApplication()!!
                params.add(BasicNameValuePair("applinkname", selectedApp.appLinkName))
                params.add(BasicNameValuePair("sharedBy", selectedApp.appOwner))
            }
            return URLPair(
                "${ZCURL.getCreatorServerURL()}/api/v2/pushnotification/installid",
                params,
                null
            )
        }

        /**
         * Produces {"data": {appos, nfid, nfchannel, dinfo, insid, sinfo, appid}}. The
         * registration id is stored under the key "nfid", and all seven values are strings placed
         * as given.
         */
        internal fun getPushNotificationBodyJson(insId: String, regId: String, appOs: String, appId:String, sinfo:String, nfChannel: String, dInfo: String): JSONObject {
            val root = JSONObject()
            val body = JSONObject()
            body.put("appos", appOs)
            body.put("nfid", regId)
            body.put("nfchannel", nfChannel)
            body.put("dinfo", dInfo)
            body.put("insid", insId)
            body.put("sinfo", sinfo)
            body.put("appid", appId)
            root.put("data", body)
            return root
        }

        /**
         * Uses the same portal-mode parameters as the install-id URL; only the path differs.
         */
        fun getPushNotificationRegisterDeRegisterURLV2(): URLPair {
            val params = ZCURL.getDefaultParams()
            if (ZOHOCreator.getPortalID() != 0L) {
                val selectedApp = ZOHOCreator.getCurrentApplication()!!
                params.add(BasicNameValuePair("applinkname", selectedApp.appLinkName))
                params.add(BasicNameValuePair("sharedBy", selectedApp.appOwner))
            }
            return URLPair(
                "${ZCURL.getCreatorServerURL()}/api/v2/pushnotification",
                params,
                null
            )
        }

        /**
         * Precedence for appLinkName: a non-empty argument wins. Otherwise the current
         * application's link name is used in portal mode when an application is set, or whenever
         * the app is code-signed. In the code-signed case the current application must be non-null
         * because of the !!. The limit is always sent.
         */
        fun getNotificationListURLV2(appLinkName:String?, limit: Int): URLPair {
            val params = ZCURL.getDefaultParams()
            if (!appLinkName.isNullOrEmpty()) {
                params.add(BasicNameValuePair("appLinkName", appLinkName))
            } else if((ZOHOCreator.getPortalID() != 0L && ZOHOCreator.getCurrentApplication() != null) || ZOHOCreator.isCodeSignedApp()) {
                val selectedApp = ZOHOCreator.getCurrentApplication()!!
                params.add(BasicNameValuePair("appLinkName", selectedApp.appLinkName))
            }
            params.add(BasicNameValuePair("limit", limit.toString()))
            return URLPair(
                "${ZCURL.getCreatorServerURL()}/api/v2/pushnotification/logs",
                params,
                null
            )
        }

        /**
         * sharedBy becomes a path segment, not a query parameter; rfid is the only extra
         * parameter.
         */
        fun getRecordDetailsForNotificationURLV2(sharedBy: String, rfid: String): URLPair {
            val params = ZCURL.getDefaultParams()
            params.add(BasicNameValuePair("rfid", rfid))
            return URLPair(
                "${ZCURL.getCreatorServerURL()}/api/v2/${sharedBy}/pushnotification/recorddetails",
                params,
                null
            )
        }

        /**
         * The environment and demo-user headers are attached, so the toggle applies to the app's
         * current environment.
         */
        fun getEnableDisablePushNotificationForReportURLV2(zcApp : ZCApplication, reportLinkName: String): URLPair {
            val params = ZCURL.getDefaultParams()
            val url = "${ZCURL.getCreatorServerURL()}/api/v2/${zcApp.appOwner}/${zcApp.appLinkName}/report/${reportLinkName}/pushnotification"
            return URLPair(
                url,
                params,
                null,
                getDefaultHeaders(zcApp)
            )
        }

        /**
         * No headers are attached, so no environment header is sent with this request.
         */
        fun getEditAccessURLV2(workspaceName: String, appLinkName: String): URLPair {
            val params = ZCURL.getDefaultParams()
            return URLPair(
                "${ZCURL.getCreatorServerURL()}/api/v2/${workspaceName}/${appLinkName}/editsupport",
                params,
                null
            )
        }

        /**
         * Account-level call: only default params, no workspace in the path and no headers.
         */
        fun getWorkSpaceListURLV2(): URLPair {
            val params = ZCURL.getDefaultParams()
            return URLPair(
                "${ZCURL.getCreatorServerURL()}/api/v2/myworkspaces",
                params,
                null
            )
        }

        /**
         * The workspace name is inserted into the path unencoded, so it must already be a valid
         * path segment.
         */
        fun getSetDefaultWorkSpaceURLV2(workspaceName: String): URLPair {
            val params = ZCURL.getDefaultParams()
            return URLPair(
                "${ZCURL.getCreatorServerURL()}/api/v2/${workspaceName}/makedefault",
                params,
                null
            )
        }

        /**
         * A null workspace selects the account-wide path; see the overload below.
         */
        fun getApplicationListURLV2(): URLPair {
            return getApplicationListURLV2(null)
        }

        fun getApplicationListURLV2(workSpaceName:String?): URLPair {
            val params = ZCURL.getDefaultParams()
            params.add(BasicNameValuePair("complete", "true"))
            params.add(BasicNameValuePair("id_required", "true"))
            // Example: workspace "ws" gives ".../api/v2/ws/applications", and null gives
            // ".../api/v2/applications".
            var appListUrl = "${ZCURL.getCreatorServerURL()}/api/v2/"
            if (workSpaceName != null) {
                appListUrl += "${workSpaceName}/"
            }
            appListUrl += "applications"

            return URLPair(
                appListUrl,
                params,
                null
            )
        }

        /**
         * Adds the device locale as "<language>_<country>", for example "en_US". zc_language is
         * added only when the user chose a language for this app, keyed "<linkName>_<owner>" in
         * the map.
         */
        fun getSectionListURLV2(zcApp: ZCApplication): URLPair {
            val zcapp = zcApp
            val owner = zcapp.appOwner
            val link = zcapp.appLinkName
            val params = ZCURL.getDefaultParams()
            params.add(BasicNameValuePair("complete", "true"))
            params.add(BasicNameValuePair("id_required", "true"))
            params.add(BasicNameValuePair("zc_locale", "${ZOHOCreator.getDeviceLocale().language}_${ZOHOCreator.getDeviceLocale().country}"))
            if(ZOHOCreator.getUserSelectedLanguageForApplicationHashMap().get("${link}_${owner}") != null) {
                // The stored value is cast to String and throws ClassCastException if the map
                // holds another type under that key.
                params.add(BasicNameValuePair("zc_language", ZOHOCreator.getUserSelectedLanguageForApplicationHashMap().get("${link}_${owner}") as String))
            }
            return URLPair(
                "${ZCURL.getCreatorServerURL()}/api/v2/${owner}/${link}/sections",
                params, null, getDefaultHeaders(zcapp)
            )
        }

        /**
         * Convenience overload that sends no imagetype and no subFormLinkedViewId.
         */
        fun getFileDownloadURLV2(workspaceName: String,
                               appLinkName: String,
                               reportLinkName: String,
                               baseRecordId: String,
                               fieldLinkName: String,
                               filePath: String,
                               size: String?,
                                         application: ZCApplication? = null): URLPair {
            return getFileDownloadURLV2(workspaceName,appLinkName ,reportLinkName, baseRecordId, fieldLinkName, filePath, size, null, null,application)
        }

        /**
         * The record id appears twice: as a path segment and as the recLinkID parameter. Headers
         * are sent only when an application is supplied, so a caller that omits it gets no
         * environment or demo-user headers.
         */
        fun getFileDownloadURLV2(workspaceName: String,
                                 appLinkName: String,
                                 reportLinkName: String,
                                 baseRecordId: String,
                                 fieldLinkName: String,
                                 filePath: String,
                                 size: String?,
                                 imageType: String?,
                                 subFormLinkedViewId:String? = null,
                                 application: ZCApplication? = null): URLPair {
            val params = ZCURL.getDefaultParams()
            params.add(BasicNameValuePair("filepath", filePath))
            params.add(BasicNameValuePair("recLinkID", baseRecordId))
            // size and imagetype are skipped when null or empty. subFormLinkedViewId is also
            // skipped when it holds only whitespace, because it is checked with isNullOrBlank.
            if (!size.isNullOrEmpty()) {
                params.add(BasicNameValuePair("size", size))
            }
            if (!imageType.isNullOrEmpty()) {
                params.add(BasicNameValuePair("imagetype", imageType))
            }
            if(!subFormLinkedViewId.isNullOrBlank()) {
                params.add(BasicNameValuePair("subFormLinkedViewId", subFormLinkedViewId))
            }

            return URLPair(
                "${ZCURL.getCreatorServerURL()}/api/v2/${workspaceName}/${appLinkName}/report/${reportLinkName}/${baseRecordId}/${fieldLinkName}/downloadfile",
                params, null, if(application != null) getDefaultHeaders(application) else null
            )
        }

        /**
         * There are two modes. Without an exportConfig, only the filetype parameter describes the
         * export. With one, filetype is dropped and all options travel as a single JSON string in
         * export_config.
         */
        fun getExportReportAPIV2(
            zcApp: ZCApplication,
            viewLinkName: String,
            exportFileType: String?,
            selectedRecordIds: List<String>?,
            urlPairs: List<BasicNameValuePair>?,
            exportConfig: ExportConfig?
        ): URLPair {
            val params = ZCURL.getDefaultParams()
            if (exportConfig == null && exportFileType != null) {
                params.add(BasicNameValuePair("filetype", exportFileType))
            }
            if (selectedRecordIds != null) {
                // The ids are joined with commas, for example ["1","2"] gives "1,2". A non-null
                // empty list still adds the parameter with an empty value.
                params.add(BasicNameValuePair("zc_SelectedRecId", selectedRecordIds.joinToString(",")))
            }
            if (urlPairs != null) {
                // The caller's pairs are appended after the built-in ones and are not
                // deduplicated, so a repeated key is sent twice.
                params.addAll(urlPairs)
            }
            if (exportConfig != null) {
                val configJson = JSONObject()
                configJson.put("file_name", exportConfig.fileName)
                configJson.put("export_type", exportConfig.exportType)
                configJson.put("filter_type", exportConfig.filterType)
                val selectedColumns = exportConfig.selectedColumns
                if (!selectedColumns.isNullOrEmpty()) {
                    val columnsArray = JSONArray()
                    selectedColumns.forEach { columnsArray.put(it) }
                    configJson.put("selected_columns", columnsArray)
                }
                // The flag is always written. The password is written twice, as password and as
                // confirm_password, only when protection is on.
                configJson.put("is_password_protected", exportConfig.isPasswordProtected)
                if (exportConfig.isPasswordProtected) {
                    configJson.put("password", exportConfig.password)
                    configJson.put("confirm_password", exportConfig.password)
                }
                configJson.put("device_type", ZOHOCreator.getDeviceType())

                // The PDF layout keys are added only when exportType is exactly "pdf"; the
                // comparison is case-sensitive.
                if (exportConfig.exportType == "pdf") {
                    configJson.put("pdf_display_type", exportConfig.pdfDisplayType)
                    configJson.put("paper_size", exportConfig.paperSize)
                    configJson.put("orientation", exportConfig.orientation)
                    configJson.put("scaling_type", exportConfig.scalingType)
                    // scaling_value is included only for scalingType 3; any other scaling type
                    // sends the type alone.
                    if (exportConfig.scalingType == 3) {
                        configJson.put("scaling_value", exportConfig.scalingValue)
                    }
                    val headersArray = JSONArray()
                    // Each map key becomes a position, and its Pair supplies type (first) and
                    // value (second). The array order follows the map's key iteration order. Empty
                    // maps still produce empty header_content and footer_content arrays.
                    exportConfig.headers.keys.forEach { position ->
                        val headerJson = JSONObject()
                        headerJson.put("position", position)
                        val headerConfigPair = exportConfig.headers[position]
                        headerJson.put("type", headerConfigPair?.first)
                        headerJson.put("value", headerConfigPair?.second)
                        headersArray.put(headerJson)
                    }
                    val footersArray = JSONArray()
                    exportConfig.footers.keys.forEach { position ->
                        val footerJson = JSONObject()
                        footerJson.put("position", position)
                        val footerConfigPair = exportConfig.footers[position]
                        footerJson.put("type", footerConfigPair?.first)
                        footerJson.put("value", footerConfigPair?.second)
                        footersArray.put(footerJson)
                    }
                    configJson.put("header_content", headersArray)
                    configJson.put("footer_content", footersArray)
                    val marginJson = JSONObject()
                    marginJson.put("left", exportConfig.marginLeft)
                    marginJson.put("right", exportConfig.marginRight)
                    marginJson.put("top", exportConfig.marginTop)
                    marginJson.put("bottom", exportConfig.marginBottom)
                    configJson.put("margin", marginJson)
                }
                // The whole config is serialized into one query parameter value, not a request
                // body.
                params.add(BasicNameValuePair("export_config", configJson.toString()))
            }

            return URLPair(
                "${ZCURL.getCreatorServerURL()}/api/v2/${zcApp.appOwner}/${zcApp.appLinkName}/report/${viewLinkName}/export",
                params, null, getDefaultHeaders(zcApp)
            )
        }

        /**
         * Null-safe wrapper: no application means no headers, otherwise it behaves like
         * getDefaultHeaders.
         */
        fun getHeaderForForm(application: ZCApplication?): HashMap<String, String>? {
            return if(application != null) {getDefaultHeaders(application)} else  {null}
        }

        /**
         * The host comes entirely from the caller's serverURL, so the result does not depend on
         * the session's domain settings or the OAuth transformation.
         */
        fun getOnPremiseClientDetailsURL(serverURL: String): URLPair {
            val params = ZCURL.getDefaultParams()
            return URLPair(
                "${serverURL}/api/v2/onPremiseClientDetails",
                params,
                null
            )
        }

        /**
         * The requested component link names are sent as one comma-joined components parameter,
         * for example "a,b".
         */
        fun getComponentDetailFetchUrl(zcApp: ZCApplication, compLinkNameList:List<String>):URLPair{
            val params = ZCURL.getDefaultParams()
            params.add(BasicNameValuePair("id_required", "true"))
            params.add(BasicNameValuePair("complete", "true"))
            params.add(BasicNameValuePair("components", compLinkNameList.joinToString(",")))

            return URLPair(
                "${creatorServerURL}/api/v2/${zcApp.appOwner}/${zcApp.appLinkName}/components",
                params,
                null,
                getDefaultHeaders(zcApp)
            )
        }

        /**
         * Unlike getEnvironmentHeaders, this always sends the environment header, PRODUCTION
         * included, and never sends demo_user_id. The same missing-mapping rule of getValue
         * applies.
         */
        fun getDemoUsersListUrl(workspaceName: String, appLinkName: String, env: ZCEnvironment): URLPair {
            val params = ZCURL.getDefaultParams()
            val headers = hashMapOf<String, String>()
            headers["environment"] = APIHeaderConstants.ZCEnvironmentValues.getValue(env)
            return URLPair(
                "${creatorServerURL}/api/v2/${workspaceName}/${appLinkName}/demousers",
                params, null, headers
            )
        }

        /**
         * No headers are attached, so the environment and demo-user headers are not sent for
         * blueprint calls.
         */
        fun getBlueprintInfoURL(appOwnerName: String, appLinkName: String, reportLinkName: String, recordID: String): URLPair {
            val params = ZCURL.getDefaultParams()
            return URLPair(
                "${creatorServerURL}/api/v2/${appOwnerName}/${appLinkName}/report/${reportLinkName}/${recordID}/transitions",
                params,
                null
            )
        }

        /**
         * The record is not in the path, unlike getBlueprintInfoURL; only the report is
         * identified.
         */
        fun getBlueprintExecuteURL(appOwnerName: String, appLinkName: String, reportLinkName: String): URLPair {
            val params = ZCURL.getDefaultParams()
            return URLPair(
                "${creatorServerURL}/api/v2/${appOwnerName}/${appLinkName}/report/${reportLinkName}/blueprint/execute",
                params,
                null
            )
        }

        /**
         * All connection builders share the prefix "/api/v2/<owner>/<app>/connection" and attach
         * the app's environment headers.
         */
        fun getConnectionReferencesUrl(zcApplication: ZCApplication): URLPair {
            val params = ZCURL.getDefaultParams()
            return URLPair(
                "${creatorServerURL}/api/v2/${zcApplication.appOwner}/${zcApplication.appLinkName}/connection/references",
                params, null, getDefaultHeaders(zcApplication)
            )
        }

        fun getComponentsUrlForConnection(zcApplication: ZCApplication,zcConnection: ZCConnection): URLPair {
            val params = ZCURL.getDefaultParams()
            return URLPair(
                "${creatorServerURL}/api/v2/${zcApplication.appOwner}/${zcApplication.appLinkName}/connection/${zcConnection.connectionLinkName}/references",
                params, null, getDefaultHeaders(zcApplication)
            )
        }

        /**
         * This builds the same URL, parameters and headers as
         * getCreateAuthorizationUrlForConnection.
         */
        fun getAuthorizationsUrlForConnection(zcApplication: ZCApplication,zcConnection: ZCConnection): URLPair {
            val params = ZCURL.getDefaultParams()

            return URLPair(
                "${creatorServerURL}/api/v2/${zcApplication.appOwner}/${zcApplication.appLinkName}/connection/${zcConnection.connectionLinkName}/authorisation",
                params, null, getDefaultHeaders(zcApplication)
            )
        }

        fun getServiceAuthParamsUrlForConnectionAuthorization(zcApplication: ZCApplication,zcConnection: ZCConnection): URLPair {
            val params = ZCURL.getDefaultParams()
            return URLPair(
                "${creatorServerURL}/api/v2/${zcApplication.appOwner}/${zcApplication.appLinkName}/connection/${zcConnection.connectionLinkName}/authparams",
                params, null, getDefaultHeaders(zcApplication)
            )
        }

        /**
         * The chosen authorization's id is appended as the last path segment.
         */
        fun getReuseAuthorizationUrlForConnection(zcApplication: ZCApplication,zcConnection: ZCConnection, zcConnectionAuthorizationData: ZCConnectionAuthorizationData): URLPair {
            val params = ZCURL.getDefaultParams()
            return URLPair(
                "${creatorServerURL}/api/v2/${zcApplication.appOwner}/${zcApplication.appLinkName}/connection/${zcConnection.connectionLinkName}/authorisation/${zcConnectionAuthorizationData.id}",
                params, null, getDefaultHeaders(zcApplication)
            )
        }

        fun getCreateAuthorizationUrlForConnection(zcApplication: ZCApplication,zcConnection: ZCConnection): URLPair {
            val params = ZCURL.getDefaultParams()
            return URLPair(
                "${creatorServerURL}/api/v2/${zcApplication.appOwner}/${zcApplication.appLinkName}/connection/${zcConnection.connectionLinkName}/authorisation",
                params, null, getDefaultHeaders(zcApplication)
            )
        }

        /**
         * Caller-supplied pairs are appended after the defaults. A null list adds nothing, and the
         * field link name is placed in the path.
         */
        fun getOptionsUrlForConnection(zcApplication: ZCApplication,zcConnection: ZCConnection,fieldLinkName:String,initialParam: MutableList<BasicNameValuePair>?): URLPair {
            val params = ZCURL.getDefaultParams()
            if(initialParam != null) {
                params.addAll(initialParam)
            }
            return URLPair(
                "${creatorServerURL}/api/v2/${zcApplication.appOwner}/${zcApplication.appLinkName}/connection/${zcConnection.connectionLinkName}/authparams/${fieldLinkName}/options",
                params, null, getDefaultHeaders(zcApplication)
            )
        }
    }
}
