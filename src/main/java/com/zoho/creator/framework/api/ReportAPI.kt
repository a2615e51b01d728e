/*
 * Builds URLPair request descriptors for report work: loading records, related records, pivot
 * views, record counts, exports, printing, audits, deletes, duplicates, custom actions, comments
 * and file previews. Each builder starts from a parameter list supplied by ZCURL, either the
 * default parameters, the owner parameters, or a fresh list holding only the auth token. It then
 * appends call-specific name-value pairs and joins ZCURL.creatorServerURL with a path made of
 * owner, application and report link names. V1 builders target .do and mobile/xml endpoints
 * without headers, while most V2 builders also attach ZCURLNew.getDefaultHeaders for the
 * application. Several builders read ZOHOCreator's per-application language map under the key
 * appLinkName + "_" + appOwner.
 */
package com.zoho.creator.framework.api

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCDatablock
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.BasicNameValuePair
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.ZCAPI
import com.zoho.creator.framework.utils.ZCURL
import com.zoho.creator.framework.utils.ZCURLNew
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil

/**
 * Stateless holder whose two nested objects group the URL builders by endpoint family; nothing
 * here keeps state between calls.
 */
object ReportAPI {

    /**
     * Builders for the older endpoints, which take owner and link names as plain strings rather
     * than a ZCApplication.
     */
    object V1 {

        /**
         * Copies each key=value pair from the query of url onto the default parameters and targets
         * DownloadFileFromMig.do. For "x?a=1&b=", a=1 is copied and b is dropped. If url has no
         * '?', only the defaults are sent, with no zcDownloadType. No ZCAPI is attached.
         */
        fun getTemplateFileUploadURL(url: String): URLPair{
            val urlArrayList = ZCURL.getDefaultParams()
            if (url.contains("?")) {
                // Takes everything after the first '?'. For "p?q?r=1" the query is "q?r=1".
                val preUrl = url.subSequence(url.indexOf('?') + 1, url.length).toString()
                // Trailing empty pieces are removed. An inner empty piece such as the one in
                // "a=1&&b=2" splits to nothing and is skipped by the size check below.
                val urlSplitArray = preUrl.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (urlStr in urlSplitArray) {
                    val variableStrSplitArray = urlStr.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // Only pieces with both a key and a value are kept, and only the first two
                    // parts are used. "k=v=w" yields k=v, and "k=" or "k" yields nothing.
                    if(variableStrSplitArray.size>1){
                        urlArrayList.add(BasicNameValuePair(variableStrSplitArray[0], variableStrSplitArray[1]))
                    }
                }

                // Added inside the '?' branch, so it is sent only when the input carried a query
                // string.
                urlArrayList.add(BasicNameValuePair("zcDownloadType","templateImage"))
            }
            return URLPair(ZCURL.creatorServerURL+"/DownloadFileFromMig.do",urlArrayList,null);
        }


        /**
         * Targets the mobile/xml OnExecute endpoint for one action id. The path ends with a slash,
         * so a call for app "crm", view "leads" and action 7 ends in "/crm/leads/OnExecute/7/".
         */
        fun customActionURL(appLinkName:String,viewLinkName:String,actionId:Long,appOwner:String,recordIDs:List<String>):URLPair{
            val zcapi = ZCAPI("Custom Action", appLinkName, appOwner, ZCComponentType.REPORT, viewLinkName, null)
            val urlArrayList = ZCURL.getDefaultParams()
            urlArrayList.add(BasicNameValuePair("sharedBy", appOwner))
            // Locale is language and country joined by an underscore, for example "en_US". An
            // empty country yields "en_".
            urlArrayList.add(BasicNameValuePair("zc_locale", ZOHOCreator.getDeviceLocale().getLanguage() + "_" + ZOHOCreator.getDeviceLocale().getCountry()))

            //Add preferred language information to API
            if (ZOHOCreator.userSelectedLanguageForApplicationHashMap[appLinkName+"_"+appOwner] != null) {
                // The map is read twice with the same key. For appLinkName "crm" and owner "acme",
                // the key is "crm_acme". Without an entry, no zc_language parameter is sent.
                val language = ZOHOCreator.userSelectedLanguageForApplicationHashMap[appLinkName+"_"+appOwner]
                urlArrayList.add(BasicNameValuePair("zc_language", language))
            }
            // Every record id becomes its own functiongroup pair, in list order. Three ids give
            // three pairs with the same key, and an empty list adds none.
            var i = 0
            while (i < recordIDs.size) {
                urlArrayList.add(BasicNameValuePair("functiongroup", "" + recordIDs.get(i).toString()))
                i++
            }
            return URLPair(ZCURL.creatorServerURL + "/api/mobile/xml/"+appLinkName+"/"+viewLinkName+"/"+ "OnExecute" +"/"+actionId+"/",urlArrayList,zcapi)
        }

        /**
         * Sends the app and report names as lower-case applinkname and reportlinkname parameters
         * on top of the owner parameters, instead of placing them in the path.
         */
        fun pivotViewURL(appOwner:String,appLinkName:String,viewLinkName:String):URLPair{
            val zcapi = ZCAPI("Pivot View", appLinkName, appOwner, ZCComponentType.REPORT, viewLinkName, null)
            val paramsArrayList = ZCURL.getParamsWithOwner(appOwner)
            paramsArrayList.add(BasicNameValuePair("applinkname",appLinkName))
            paramsArrayList.add(BasicNameValuePair("reportlinkname",viewLinkName))
            paramsArrayList.add(BasicNameValuePair("zc_locale", ZOHOCreator.getDeviceLocale().getLanguage() + "_" + ZOHOCreator.getDeviceLocale().getCountry()))

            //Add preferred language information to API
            if (ZOHOCreator.userSelectedLanguageForApplicationHashMap[appLinkName+"_"+appOwner] != null) {
                val language = ZOHOCreator.userSelectedLanguageForApplicationHashMap[appLinkName+"_"+appOwner]
                paramsArrayList.add(BasicNameValuePair("zc_language", language))
            }
            return URLPair(ZCURL.creatorServerURL+"/getReportsUrl.do",paramsArrayList,zcapi)
        }
        /**
         * Carries the owner and names as sharedBy, appLinkName and viewLinkName query parameters.
         * Locale and language are not sent.
         */
        fun recordCount(appOwner:String,appLinkName:String,viewLinkName:String):URLPair{
            val zcapi = ZCAPI("Record Count", appLinkName, appOwner, ZCComponentType.REPORT, viewLinkName, null)
            val paramsArrayList = ZCURL.getDefaultParams()
            paramsArrayList.add(BasicNameValuePair("sharedBy",appOwner))
            paramsArrayList.add(BasicNameValuePair("appLinkName",appLinkName))
            paramsArrayList.add(BasicNameValuePair("viewLinkName",viewLinkName))
            return URLPair(ZCURL.creatorServerURL + "/getMobileRecordCount.do",paramsArrayList,zcapi)
        }

        /**
         * Always requests a full download with criteria removal on and calendar HTML export off.
         * offset is sent as startIndex and noOfRecords as given.
         */
        fun getExportAsFileApi(appOwner: String, fileType: String, viewLinkName: String, noOfRecords: Int, offset: Int,
                               appLinkName: String, selectedRecords: List<String>?): URLPair {
            val zcapi = ZCAPI("Export Data", appLinkName, appOwner, ZCComponentType.REPORT, viewLinkName, null)
            val paramsArray = ZCURL.getDefaultParams()
            paramsArray.add(BasicNameValuePair("isFullDownload", "true"))
            paramsArray.add(BasicNameValuePair("fileType", fileType))
            paramsArray.add(BasicNameValuePair("sharedBy", appOwner))
            paramsArray.add(BasicNameValuePair("viewLinkName", viewLinkName))
            paramsArray.add(BasicNameValuePair("noOfRecords", "" + noOfRecords))
            paramsArray.add(BasicNameValuePair("startIndex", "" + offset))
            paramsArray.add(BasicNameValuePair("appLinkName", "" + appLinkName))
            paramsArray.add(BasicNameValuePair("zc_RemoveCrit", "true"))
            paramsArray.add(BasicNameValuePair("calHtmlExport", "false"))
            // A null or empty selection sends no zc_SelectedRecId, so the export is not limited to
            // chosen records.
            if (selectedRecords != null && !selectedRecords.isEmpty()) {
                val stringBuilder = StringBuilder()
                // Joins the ids with commas and no trailing separator. ["11","12","13"] becomes
                // "11,12,13", and a single id is sent alone.
                for (i in selectedRecords.indices) {
                    stringBuilder.append(selectedRecords.get(i).toString())
                    if (i != selectedRecords.size - 1) {
                        stringBuilder.append(",")
                    }
                }
                paramsArray.add(BasicNameValuePair("zc_SelectedRecId", stringBuilder.toString()))
            }
            return URLPair(ZCURL.creatorServerURL+"/downloadExportDataApi.do",paramsArray,zcapi)
        }

    }

    /**
     * Builders for the v2 endpoints. Most take a ZCApplication and attach its default headers to
     * the URLPair.
     */
    object V2{

        /**
         * appOwner is force-unwrapped, so an application without an owner throws before anything
         * is built. The headers are built from zcApp before the parameters.
         */
        fun viewURL(zcApp: ZCApplication, viewLinkName:String):URLPair{

            val appOwner = zcApp.appOwner!!

            val appLinkName = zcApp.appLinkName

            val zcapi = ZCAPI("Load Report", appLinkName, appOwner, ZCComponentType.REPORT, viewLinkName, null)

            val headerArrayList = ZCURLNew.getDefaultHeaders(zcApp)
            val paramsArrayList = ZCURL.getParamsWithOwner(appOwner)

            // splitsubformvalue and zml are sent only by this builder. relatedViewUrl omits them.
            paramsArrayList.add(BasicNameValuePair("splitsubformvalue", "true"))
            paramsArrayList.add(BasicNameValuePair("zml", "true"))

            paramsArrayList.add(BasicNameValuePair("zc_locale", ZOHOCreator.getDeviceLocale().getLanguage() + "_" + ZOHOCreator.getDeviceLocale().getCountry()))
            paramsArrayList.add(BasicNameValuePair("deviceType", ZOHOCreator.getDeviceType().toString()))

            //Add preferred language information to API
            if (ZOHOCreator.userSelectedLanguageForApplicationHashMap[appLinkName+"_"+appOwner] != null) {
                val language = ZOHOCreator.userSelectedLanguageForApplicationHashMap[appLinkName+"_"+appOwner]
                paramsArrayList.add(BasicNameValuePair("zc_language", language))
            }

            paramsArrayList.add(BasicNameValuePair("newCalendarFormatting", "true"))

            // zcversion is "2.1" when ZOHOCreator.isV2API() is true and "2.0" otherwise. It is
            // sent on every call.
            var versionString = "2.0"
            if (ZOHOCreator.isV2API()) {
                versionString = "2.1"
            }
            paramsArrayList.add(BasicNameValuePair("zcversion", versionString))

            // For owner "acme", app "crm" and view "leads", this gives
            // "/mobileapi/v2/acme/crm/view/leads/viewrecords".
            return URLPair(ZCURL.creatorServerURL + "/mobileapi/v2/" + appOwner + "/" + appLinkName + "/view/" + viewLinkName + "/viewrecords", paramsArrayList,zcapi , headerArrayList)
        }

        /**
         * Sends the owner parameters, locale, device type and optional language to the
         * getrelatedrecords endpoint. It omits viewURL's zml, subform and version flags.
         */
        fun relatedViewUrl(zcApp: ZCApplication, viewLinkName:String):URLPair{

            val appOwner = zcApp.appOwner

            val appLinkName = zcApp.appLinkName

            val zcapi = ZCAPI("Related View", appLinkName, appOwner, ZCComponentType.REPORT, viewLinkName, null)

            val paramsArrayList = ZCURL.getParamsWithOwner(appOwner)
            paramsArrayList.add(BasicNameValuePair("zc_locale",
                    ZOHOCreator.getDeviceLocale().getLanguage() + "_" + ZOHOCreator.getDeviceLocale().getCountry()))
            paramsArrayList.add(BasicNameValuePair("deviceType", ZOHOCreator.getDeviceType()))

            //Add preferred language information to API
            if (ZOHOCreator.userSelectedLanguageForApplicationHashMap[appLinkName+"_"+appOwner] != null) {
                val language = ZOHOCreator.userSelectedLanguageForApplicationHashMap[appLinkName+"_"+appOwner]
                paramsArrayList.add(BasicNameValuePair("zc_language", language))
            }

            return URLPair(ZCURL.creatorServerURL + "/mobileapi/v2/" + appOwner + "/" + appLinkName + "/view/" + viewLinkName + "/getrelatedrecords",
                    paramsArrayList,zcapi,ZCURLNew.getDefaultHeaders(zcApp))
        }

        /**
         * Builds a fresh list that copies the default parameters and adds the column label and
         * record id. No ZCAPI, locale or language is attached.
         */
        fun decryptedFieldValueURL(zcApp: ZCApplication, viewLinkName: String, recLinkId: String, columnName: String):URLPair{

            val appOwner = zcApp.appOwner

            val appLinkName = zcApp.appLinkName

            val paramList = ArrayList<BasicNameValuePair>()
            paramList.addAll(ZCURL.getDefaultParams())
            paramList.add(BasicNameValuePair("labelName", columnName))
            paramList.add(BasicNameValuePair("recLinkId", "" + recLinkId.toString()))

            return URLPair(ZCURL.creatorServerURL + "/api/v2/" + appOwner + "/" + appLinkName + "/view/" + viewLinkName + "/decrypt",
                    paramList,null,ZCURLNew.getDefaultHeaders(zcApp))
        }

        /**
         * Only the auth token starts the list. The record id in the path is recordIDs[0], so later
         * ids are ignored and an empty list throws IndexOutOfBoundsException.
         */
        fun printViewURL(zcApp: ZCApplication, viewLinkName:String,recordIDs: List<String>, isPrintTemplate:Boolean = false,isPdfDownload:Boolean = false, actionType: ZCActionType? = null):URLPair{

            val paramList = ArrayList<BasicNameValuePair>()
            ZCURL.getAuthtokenAsParam(paramList)

            // Both flags are sent only when true, with the value "true". False values add no
            // parameter.
            if(isPrintTemplate) {
                paramList.add(BasicNameValuePair("isPrintTemplate", "" + isPrintTemplate.toString()))
            }

            if(isPdfDownload){
                paramList.add(BasicNameValuePair("isPDFDownload", "" + isPdfDownload.toString()))
            }

            if(ZOHOCreator.isV2API()){
                paramList.add(BasicNameValuePair("zcversion", "2.1"))
            }

            // Only PRINT and EXPORT map to an actiontype value. Any other action type, like a null
            // one, sends no actiontype.
            if(actionType!=null) {
                val actionTypeStr: String? = when (actionType) {
                    ZCActionType.PRINT -> "print"
                    ZCActionType.EXPORT -> "export"
                    else -> null
                }
                if(actionTypeStr != null){
                    paramList.add(BasicNameValuePair("actiontype", actionTypeStr))
                }
            }
            return URLPair(ZCURL.creatorServerURL+"/mobileapi/v2/" + zcApp.appOwner+"/"+
                    zcApp.appLinkName+"/view/"+viewLinkName+"/"+recordIDs[0] +"/getrecordsummary",
                    paramList,null,ZCURLNew.getDefaultHeaders(zcApp))
        }

        /**
         * Parameters are added in a fixed order: defaults, then filetype when non-null, then the
         * caller's extra pairs, then actiontype and record_count. A null list of extra keys adds
         * nothing.
         */
        fun printExportAuditURL(zcApp: ZCApplication,
                                viewLinkName:String,
                                selectedFileType: String?, action: String, recContainer: Int,
                                selectedAdditionalKeys: List<BasicNameValuePair>?):URLPair{
            val paramList = ZCURL.getDefaultParams()
            selectedFileType?.let {
                paramList.add(BasicNameValuePair("filetype", selectedFileType))
            }
            selectedAdditionalKeys?.let {
                paramList.addAll(selectedAdditionalKeys)
            }
            paramList.add(BasicNameValuePair("actiontype", action))
            paramList.add(BasicNameValuePair("record_count", recContainer.toString()))
            return URLPair(ZCURL.creatorServerURL+"/api/v2/" + zcApp.appOwner+"/"+
                    zcApp.appLinkName+ "/report/"+viewLinkName +"/audit",
                    paramList,null,ZCURLNew.getDefaultHeaders(zcApp))
        }

        /**
         * The auth token is the only parameter. recordId is placed directly in the temp view path.
         */
        fun deleteRecordsV2URL(zcApp: ZCApplication,
                                       viewLinkName:String,recordId: String?):URLPair{
            val paramList = ArrayList<BasicNameValuePair>()
            ZCURL.getAuthtokenAsParam(paramList)
            return URLPair(ZCURL.creatorServerURL+"/api/v2/temp/" + zcApp.appOwner+"/"+ zcApp.appLinkName+ "/view/"+viewLinkName +"/" + recordId,
                    paramList,null,ZCURLNew.getDefaultHeaders(zcApp))
        }

        /**
         * Sends the record ids as one comma-joined recordLinkId parameter instead of one pair per
         * id.
         */
        fun customActionV2URL(zcApp: ZCApplication,
                              viewLinkName:String,
                              workflowLinkName:String, recordIDs: List<String>):URLPair{
            val paramList = ArrayList<BasicNameValuePair>()
            ZCURL.getAuthtokenAsParam(paramList)
            var recordIdList = ""
            for (i in recordIDs.indices) {
                val recordId = recordIDs[i]
                recordIdList+= recordId
                // indices.count() equals recordIDs.size, so the comma is skipped after the last
                // id. ["5","6"] gives "5,6", and an empty list sends an empty string.
                if (i < recordIDs.indices.count()-1) {
                    recordIdList+=","
                }
            }
            paramList.add(BasicNameValuePair("recordLinkId", recordIdList))
            return URLPair(ZCURL.creatorServerURL+"/api/v2/temp/" + zcApp.appOwner+"/"+ zcApp.appLinkName+ "/view/"+viewLinkName +"/action" + "/"+ workflowLinkName +"/execution",
                    paramList,null,ZCURLNew.getDefaultHeaders(zcApp))
        }

        /**
         * filepath is sent with a leading slash, so "tmp/a.csv" becomes "/tmp/a.csv". Only the
         * auth token, filepath and the path names shape the result, and no headers are attached.
         */
        fun getTempFileDownloadV2URL(filepath: String, appOwner: String, appLinkName: String, viewLinkName: String,
                                     calendarExport:Boolean, extraParamKey1: String?, extraParamValue1: String?, extraParamKey2: String?):URLPair{

            val paramList = ArrayList<BasicNameValuePair>()
            ZCURL.getAuthtokenAsParam(paramList)
            paramList.add(BasicNameValuePair("filepath", "/$filepath"))

            return URLPair(ZCURL.creatorServerURL+"/api/v2/temp/"  + appOwner +"/" + appLinkName + "/view/"+ viewLinkName +"/downloadFile",
                    paramList,null)
        }

        /**
         * The caller's params list is appended to in place with the defaults and optional
         * language, then handed to URLPair. The caller's own entries come first.
         */
        fun getReportAggregateSummaryUrl(zcApp: ZCApplication,viewLinkName: String, params: ArrayList<BasicNameValuePair>):URLPair{

            val appOwner = zcApp.appOwner

            val appLinkName = zcApp.appLinkName

            val zcapi = ZCAPI("Report Aggregate Summary Api", appLinkName, appOwner, ZCComponentType.REPORT, viewLinkName, null)

            params.addAll(ZCURL.getDefaultParams())

            //Add preferred language information to API
            if (ZOHOCreator.userSelectedLanguageForApplicationHashMap[appLinkName+"_"+appOwner] != null) {
                val language = ZOHOCreator.userSelectedLanguageForApplicationHashMap[appLinkName+"_"+appOwner]
                params.add(BasicNameValuePair("zc_language", language))
            }

            return URLPair(ZCURL.creatorServerURL + "/mobileapi/v2/" + appOwner + "/" + appLinkName + "/report/" + viewLinkName + "/showsummary",
                    params,zcapi,ZCURLNew.getDefaultHeaders(zcApp))
        }

        /**
         * Does the same work as getReportAggregateSummaryUrl but targets the mobileapi/v2/temp
         * path with /view/ instead of /report/. It attaches no headers.
         */
        fun getReportAggregateSummaryTempUrl(zcApp: ZCApplication, viewLinkName: String, params: ArrayList<BasicNameValuePair>):URLPair{

            val appOwner = zcApp.appOwner

            val appLinkName = zcApp.appLinkName

            val zcapi = ZCAPI("Report Aggregate Summary Api", appLinkName, appOwner, ZCComponentType.REPORT, viewLinkName, null)

            params.addAll(ZCURL.getDefaultParams())

            //Add preferred language information to API
            if (ZOHOCreator.userSelectedLanguageForApplicationHashMap[appLinkName+"_"+appOwner] != null) {
                val language = ZOHOCreator.userSelectedLanguageForApplicationHashMap[appLinkName+"_"+appOwner]
                params.add(BasicNameValuePair("zc_language", language))
            }
            return URLPair(ZCURL.creatorServerURL + "/mobileapi/v2/temp/" + appOwner + "/" + appLinkName + "/view/" + viewLinkName + "/showsummary",
                    params,zcapi)
        }

        /**
         * Shared prefix for every record comment URL:
         * "/api/v2/<owner>/<app>/view/<report>/<record>/comments".
         */
        private fun getCommentsBaseURLForRecord(application: ZCApplication, reportLinkName: String?,
                                          recLinkID: String): String{
            return ZCURL.creatorServerURL + "/api/v2/" + application.appOwner + "/" + application.appLinkName + "/view/" + reportLinkName + "/" + recLinkID + "/comments"
        }

        /**
         * Appends the comment id to the comments prefix. It is used for replies and deletes, which
         * differ only in the ZCAPI label passed as apiName.
         */
        private fun getCommentActionsURLForRecord(application: ZCApplication, reportLinkName: String?,
                                            recLinkID: String, recCommentID: Long, apiName: String): URLPair {

            val zcapi = ZCAPI(apiName, application.appLinkName, application.appOwner, ZCComponentType.REPORT, reportLinkName, null)

            val paramList = ZCURL.getDefaultParams()

            val url = ReportAPI.V2.getCommentsBaseURLForRecord(application,reportLinkName,recLinkID) + "/" + recCommentID
            return URLPair(url,paramList,zcapi,ZCURLNew.getDefaultHeaders(application))
        }

        /**
         * Both names are force-unwrapped, so a missing owner or link name throws. from and limit
         * page through the comments.
         */
        fun getCommentsFetchURLForRecord(zcApp: ZCApplication, viewLinkName: String,
                                         recLinkID: String, parentCommentId: Long, from: Int, limit: Int): URLPair {

            val appOwner = zcApp.appOwner!!
            val appLinkName = zcApp.appLinkName!!

            val paramList = ZCURL.getDefaultParams()
            paramList.add(BasicNameValuePair("from", from.toString()))
            paramList.add(BasicNameValuePair("limit", limit.toString()))


            var url =  ReportAPI.V2.getCommentsBaseURLForRecord(zcApp,viewLinkName,recLinkID)
            val apiName:String
            // -1 marks a top-level fetch. Any other id fetches the replies under that comment, for
            // example ".../comments/42" for parentCommentId 42, with a different ZCAPI label.
            if (parentCommentId != -1L) {
                apiName = "Record reply comments fetch api"
                url += "/" + parentCommentId
            } else {
                apiName = "Record comments fetch api"
            }

            val zcapi = ZCAPI(apiName, appLinkName, appOwner, ZCComponentType.REPORT, viewLinkName, null)
            return URLPair(url,paramList,zcapi,ZCURLNew.getDefaultHeaders(zcApp))
        }

        /**
         * Targets the bare comments prefix, with no comment id, and sends only the default
         * parameters.
         */
        fun getAddCommentURLForRecord(zcApp: ZCApplication, viewLinkName: String,
                                             recLinkID: String): URLPair {

            val zcapi = ZCAPI("Record - add comment api", zcApp.appLinkName, zcApp.appOwner, ZCComponentType.REPORT, viewLinkName, null)
            val paramList = ZCURL.getDefaultParams()
            val url =  ReportAPI.V2.getCommentsBaseURLForRecord(zcApp,viewLinkName,recLinkID)

            return URLPair(url,paramList,zcapi,ZCURLNew.getDefaultHeaders(zcApp))
        }

        /**
         * Produces the same URL as getDeleteCommentURLForRecord for equal arguments. Only the
         * ZCAPI label differs.
         */
        fun getAddReplyCommentURLForRecord(zcApp: ZCApplication, viewLinkName: String,
                                             recLinkID: String, recCommentID: Long): URLPair {
            return ReportAPI.V2.getCommentActionsURLForRecord(zcApp, viewLinkName, recLinkID, recCommentID, "Record - add reply comment api")
        }

        fun getDeleteCommentURLForRecord(zcApp: ZCApplication, viewLinkName: String,
                                           recLinkID: String, recCommentID: Long): URLPair {
            return ReportAPI.V2.getCommentActionsURLForRecord(zcApp, viewLinkName, recLinkID, recCommentID, "Record - delete comment api")
        }

        /**
         * query goes both into the searchkey parameter and into the last ZCAPI argument, which
         * every other builder here sets to null.
         */
        fun getUsersListURLForCommentMention(zcApp: ZCApplication, viewLinkName: String, query: String): URLPair {
            val zcapi = ZCAPI("Record - comment userlist api", zcApp.appLinkName, zcApp.appOwner, ZCComponentType.REPORT, viewLinkName, query)
            val paramList = ZCURL.getDefaultParams()
            paramList.add(BasicNameValuePair("searchkey", query))
            val url = ZCURL.creatorServerURL + "/api/v2/" + zcApp.appOwner + "/" + zcApp.appLinkName + "/view/" + viewLinkName + "/users"

            return URLPair(url,paramList,zcapi,ZCURLNew.getDefaultHeaders(zcApp))
        }

        /**
         * A non-null recordId gives ".../report/<report>/<recordId>". A null one gives
         * ".../report/<report>", addressing the report without a record.
         */
        private fun getRecordActionURLV2(app: ZCApplication, reportLinkName: String, recordId: String?):URLPair{
            return if(recordId!=null) {
                URLPair(ZCURL.creatorServerURL + "/api/v2/" + app.appOwner + "/" + app.appLinkName + "/report/" + reportLinkName + "/" + recordId,
                        ZCURL.getDefaultParams(), null, ZCURLNew.getDefaultHeaders(app))
            } else {
                URLPair(ZCURL.creatorServerURL + "/api/v2/" + app.appOwner + "/" + app.appLinkName + "/report/" + reportLinkName,
                        ZCURL.getDefaultParams(), null, ZCURLNew.getDefaultHeaders(app))
            }
        }

        /**
         * Delegates entirely to getRecordActionURLV2, so a null recordId targets the report path.
         */
        fun getDeleteRecordURLV2(zcApp: ZCApplication, viewLinkName: String, recordId: String?):URLPair{
            return getRecordActionURLV2(zcApp, viewLinkName, recordId)
        }

        /**
         * The duplicate path names no record, and only the default parameters are sent.
         */
        fun getDuplicateRecordURLV2(zcApp: ZCApplication, viewLinkName: String):URLPair{
            return URLPair(ZCURL.creatorServerURL + "/api/v2/" + zcApp.appOwner + "/" + zcApp.appLinkName + "/report/" +
                    viewLinkName + "/record/duplicate",
                    ZCURL.getDefaultParams(), null, ZCURLNew.getDefaultHeaders(zcApp))
        }


        /**
         * Sends the locale and optional language with the defaults to
         * "/report/<view>/action/<workflow>/execute". Every path through this code returns a
         * URLPair, never null.
         */
        fun getCustomActionExecuteURLV2(zcApp: ZCApplication, viewLinkName: String, workflowLinkName: String):URLPair?{
            val appOwner = zcApp.appOwner
            val appLinkName = zcApp.appLinkName
            val paramList = ZCURL.getDefaultParams()
            paramList.add(BasicNameValuePair("zc_locale", ZOHOCreator.getDeviceLocale().language + "_" + ZOHOCreator.getDeviceLocale().country))

            //Add preferred language information to API
            if (ZOHOCreator.userSelectedLanguageForApplicationHashMap[appLinkName+"_"+appOwner] != null) {
                val language = ZOHOCreator.userSelectedLanguageForApplicationHashMap[appLinkName+"_"+appOwner]
                paramList.add(BasicNameValuePair("zc_language", language))
            }

            return URLPair(ZCURL.creatorServerURL + "/api/v2/" + appOwner + "/" + appLinkName + "/report/" + viewLinkName + "/action/" + workflowLinkName + "/execute",
                    paramList, null, ZCURLNew.getDefaultHeaders(zcApp))
        }

        /**
         * Builds the filedetails URL under the base report's owner, app and link name, using a
         * base record id that depends on the datablock kind.
         */
        fun getFilePreviewInfoUrl(baseReport: ZCReport, recordID: String, datablock: ZCDatablock?, toFetchColumn: ZCField, filePath: String): URLPair {
            val paramsList = ZCURL.getDefaultParams()

            paramsList.add(BasicNameValuePair("fieldname", toFetchColumn.fieldName))
            paramsList.add(BasicNameValuePair("filepath", filePath))

            val baseRecordId: String?
            baseRecordId = if (datablock != null && datablock.getBlockType() == 2) {
                toFetchColumn.baseView?.baseRecordIdForRelatedDataBlockCase
            } else {
                ZOHOCreatorReportUtil.getBaseRecordId(recordID, toFetchColumn)
            }
            // The column must belong to a base view
            toFetchColumn.baseView!!
            // Extra parameters derived from the record and column are added after fieldname and
            // filepath.
            val additionalParams = ZOHOCreatorReportUtil.getNewAdditionalParamsForReport(recordID, toFetchColumn)
            ZOHOCreatorReportUtil.addAdditionalParamsToURL(paramsList, additionalParams)

            // The path uses baseRecordId as chosen above, not recordID, so a null id appears in
            // the path as "null".
            val url = ZCURLNew.creatorServerURL + "/api/v2/" + baseReport.getAppOwner() +
                    "/" + baseReport.getAppLinkName() + "/report/" + baseReport.getComponentLinkName() +
                    "/" + baseRecordId + "/filedetails"

            return URLPair(url,paramsList, null, ZCURLNew.getDefaultHeaders(baseReport.getZCApp()))
        }

        /**
         * Targets the preview engine server, not the creator server, with no parameters or ZCAPI.
         * Video gives "/video/CREATOR/<id>/dash_manifest", and audio gives "/audio/CREATOR/<id>"
         * with no suffix.
         */
        fun getDashManifestUrlForFilePreview(fileId: String, isVideo: Boolean): URLPair {
            val urlType = if (isVideo) "video" else "audio"
            val finalUrlType = if (isVideo) "/dash_manifest" else ""
            val url = ZCURL.previewEngineServerURL + "/" + urlType + "/CREATOR/" + fileId+finalUrlType
            return URLPair(url, null, null)
        }
    }
}
