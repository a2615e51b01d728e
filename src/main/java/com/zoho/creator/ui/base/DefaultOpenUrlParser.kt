/*
 * Sorts an open-url string into one of the OpenUrlUtil url kinds: a mobile image download, an
 * in-app Creator url (OpenUrlInfo), a Creator file download (ImageDownloadUrl) or an UnHandledUrl.
 * Each string is first normalized by fixAndParseUrl, so relative and scheme-less strings become
 * absolute and a query written after the fragment is moved into the real query. parseIfCreatorUrl
 * then reads owner, app and environment from the path segments and hands known path shapes to
 * private handlers. Those handlers fill one shared OpenUrlInfo and read positions from a per-call
 * OpenUrlParserInfoForCreator. Unmatched shapes fall back to the fragment, and any handled result
 * gets its query cleaned up last.
 */
package com.zoho.creator.ui.base

import android.net.Uri
import android.text.Html
import android.util.Log
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.utils.JSONParserKt
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.ZOHOCreator
import java.net.MalformedURLException
import java.net.URL
import java.util.Locale

/**
 * Holds no fields; every call builds its own OpenUrlInfo and parser info, so one instance can
 * serve many calls.
 */
class DefaultOpenUrlParser {
    /**
     * Delegates with the component's raw openUrlValue and openUrlWindowType.
     */
    fun parse(zcOpenUrl: ZCOpenUrl, application: ZCApplication?): OpenUrlUtil.BaseUrlInfo {
        return parse(zcOpenUrl.openUrlValue, zcOpenUrl.openUrlWindowType, application)
    }

    /**
     * Checks run in a fixed order: download paths, then Creator app urls, then export/live file
     * downloads, then UnHandledUrl. The returned objects carry the caller's original string, not
     * the normalized uri.
     */
    fun parse(openUrlStr: String, windowType: String, application: ZCApplication?): OpenUrlUtil.BaseUrlInfo {
        val uri = fixAndParseUrl(openUrlStr)
        if (uri.pathSegments != null && uri.pathSegments.size == 1 && uri.pathSegments[0] == "DownloadFileFromMig.do") {
            return OpenUrlUtil.MobileImageDownloadUrl(openUrlStr, windowType)
        }
        // Any path ending in "downloadfile", such as "/a/b/downloadfile", is also a mobile image
        // download.
        if (uri.pathSegments != null && uri.pathSegments.size > 0 && uri.pathSegments[uri.pathSegments.size - 1] == "downloadfile") {
            return OpenUrlUtil.MobileImageDownloadUrl(openUrlStr, windowType)
        }
        val creatorUrlInfo = parseIfCreatorUrl(openUrlStr, windowType, application)
        if (creatorUrlInfo != null) {
            return creatorUrlInfo
        }
        if (ZOHOCreator.isCreatorExportUrl(openUrlStr) || ZOHOCreator.isCreatorLiveUrl(openUrlStr)) {
            // A malformed url is logged and left null; the null still lets the download branch
            // below run.
            var url: URL?
            try {
                url = URL(openUrlStr)
            } catch (e: MalformedURLException) {
                Log.e("ZCBaseUtil", "Error while constructing url object in the Open Url")
                url = null
            }
            if (url == null || (ZOHOCreator.isCreatorExportUrl(url.toString()) || ZOHOCreator.isCreatorLiveUrl(openUrlStr))) {
                // Only strings that contain "download" are turned into a download url pair.
                if (openUrlStr.contains("download")) {
                    val creatorFileDownloadUrlPair: URLPair? = JSONParserKt.getCreatorFileDownloadUrlPair(openUrlStr, null)
                    if (creatorFileDownloadUrlPair != null) {
                        // The filepath value loses its first character, so "/img.png" is stored as
                        // "img.png".
                        val queryParameter: String? = Uri.parse(creatorFileDownloadUrlPair.toURLString()).getQueryParameter("filepath")
                        if (queryParameter != null) {
                            return OpenUrlUtil.ImageDownloadUrl(creatorFileDownloadUrlPair.toURLString(), windowType, queryParameter.substring(1), creatorFileDownloadUrlPair.headers)
                        }
                    }
                }
            }
        }
        return OpenUrlUtil.UnHandledUrl(openUrlStr, windowType)
    }

    /**
     * Returns null when the url has a host that isCreatorLiveUrl rejects, or when no path or
     * fragment rule matches. Otherwise it returns a filled OpenUrlInfo whose queryString is never
     * null.
     */
    fun parseIfCreatorUrl(url: String, windowType: String, application: ZCApplication?): OpenUrlUtil.OpenUrlInfo? {
        val openUrlInfo: OpenUrlUtil.OpenUrlInfo = OpenUrlUtil.OpenUrlInfo(url)
        val parsedUri: Uri = fixAndParseUrl(url)
        // Strips zc_NextUrl before any field is read, so later query copies do not contain it.
        val uri = convertRequiredQueryParamsToObjectAndGetNewUri(parsedUri, openUrlInfo)
        openUrlInfo.setScheme(uri.getScheme())
        openUrlInfo.host = uri.getHost()
        openUrlInfo.windowType = windowType
        // Because relative strings were given the creator server domain, a host is normally
        // present. The url then continues only if isCreatorLiveUrl accepts the whole uri.
        if (openUrlInfo.host != null && openUrlInfo.host!!.isNotEmpty() && !ZOHOCreator.isCreatorLiveUrl(uri.toString())) {
            return null
        }
        val parserInfo: OpenUrlParserInfoForCreator = OpenUrlParserInfoForCreator()
        val pathSegments: List<String>? = uri.pathSegments
        var isHandled = false
        // A path of one segment names no application; it is read as one without a path.
        if (pathSegments != null && pathSegments.size > 1) {
            openUrlInfo.appOwnerName = pathSegments[0]
            // Example: "/owner/environment/development/app" puts the app at index 3 and adds 2 to
            // every segment-count check; "/owner/app" puts it at index 1.
            if (pathSegments.get(1) == "environment") {
                parserInfo.setAppLinkNameIndex(3)
                parserInfo.setEnvironmentUrl(true)
                openUrlInfo.environment = OpenUrlUtil.getEnvironmentEnumFromStringInUrl(pathSegments.get(2))
            } else {
                parserInfo.setAppLinkNameIndex(1)
                parserInfo.setEnvironmentUrl(false)
                openUrlInfo.environment = ZCEnvironment.PRODUCTION
            }
            openUrlInfo.appLinkName = pathSegments[parserInfo.getAppLinkNameIndex()]
            // In portal mode (a non-zero portal id), for hosts containing that domain fragment,
            // the owner from the path is replaced by the portal's sharer when one is known.
            if (ZOHOCreator.getPortalID() != 0L && openUrlInfo.host != null && openUrlInfo.host!!.contains("zohocreator.")) {
                val portalSharedBy: String? = ZOHOCreator.getPortalSharedBy()
                if (portalSharedBy != null) {
                    openUrlInfo.appOwnerName = portalSharedBy
                }
            }
            openUrlInfo.queryString = uri.getEncodedQuery()
            // Example: "/export/owner/app/pdf/Orders" gives owner "owner", app "app", action "pdf"
            // and report "Orders". "/export/owner/environment/stage/app/pdf/Orders" reads the
            // environment from "stage" and the app at index 4.
            if (pathSegments[0] == "export" && pathSegments.size >= 5) {
                parserInfo.setAppLinkNameIndex(2)
                parserInfo.setEnvironmentUrl(false)
                openUrlInfo.environment = ZCEnvironment.PRODUCTION
                if (pathSegments.get(2) == "environment" && pathSegments.size >= 7) {
                    parserInfo.setAppLinkNameIndex(4)
                    parserInfo.setEnvironmentUrl(true)
                    openUrlInfo.environment = OpenUrlUtil.getEnvironmentEnumFromStringInUrl(pathSegments.get(3))
                }
                // The export branch needs 5 segments, or 7 for environment urls, so every index
                // below exists.
                if (pathSegments.size >= parserInfo.extraLenCheckIfEnvUrl + 5) {
                    val exportActionIndex: Int = parserInfo.getAppLinkNameIndex() + 1
                    val exportAction: String = pathSegments.get(exportActionIndex)
                    when (exportAction) {
                        "csv", "pdf", "xls", "print" -> {
                            // The export owner comes from segment 1. This overrides both the
                            // "export" value set from segment 0 and the portal substitution above.
                            openUrlInfo.appOwnerName = pathSegments[1]
                            openUrlInfo.appLinkName = pathSegments[parserInfo.getAppLinkNameIndex()]
                            openUrlInfo.componentLinkName = pathSegments[parserInfo.getAppLinkNameIndex() + 2]
                            openUrlInfo.componentType = ZCComponentType.REPORT
                            openUrlInfo.componentAction = OpenUrlUtil.ComponentAction.EXPORT
                            openUrlInfo.exportAction = pathSegments[exportActionIndex]
                            openUrlInfo.fileName = uri.getQueryParameter("zc_FileName")
                            openUrlInfo.pdfOrientation = uri.getQueryParameter("zc_PdfOrientation")
                            openUrlInfo.pdfSize = uri.getQueryParameter("zc_PdfSize")
                            val encodedQuery: String? = uri.getEncodedQuery()
                            isHandled = true
                            openUrlInfo.queryString = if (encodedQuery != null) {
                                // The three export options are removed from the copied query. For
                                // example, "zc_FileName=a&x=1" leaves "&x=1".
                                removeParamInQueryAndGetRemainingQuery(removeParamInQueryAndGetRemainingQuery(removeParamInQueryAndGetRemainingQuery(encodedQuery, "zc_FileName", openUrlInfo.fileName), "zc_PdfOrientation", openUrlInfo.pdfOrientation), "zc_PdfSize", openUrlInfo.pdfSize)
                            } else {
                                encodedQuery
                            }
                        }
                    }
                }
            }
            // This test only ensures the type segment after the app name exists. Each handler then
            // checks the longer length it needs and returns false if the path is too short,
            // leaving the later checks to run.
            if (!isHandled && pathSegments.size >= parserInfo.extraLenCheckIfEnvUrl + 3) {
                // Example: "/owner/app/form-perma/Contact" matches "form-perma" at index 2 and
                // yields the form "Contact" with loading type 2.
                isHandled = when (pathSegments[parserInfo.getAppLinkNameIndex() + 1].lowercase(Locale.US)) {
                    "form-perma", "form-embed", "view-perma", "view-embed", "report-perma", "report-embed", "page-perma", "page-embed" -> handlePermaOrEmbedUrls(uri, pathSegments[parserInfo.getAppLinkNameIndex() + 1].lowercase(Locale.US), pathSegments, openUrlInfo, parserInfo)
                    "record-print" -> handleRecordPrintOrPdfUrl(uri, pathSegments[parserInfo.getAppLinkNameIndex() + 1].lowercase(Locale.US), pathSegments, openUrlInfo, parserInfo)
                    "record-summary" -> handleRecordSummaryUrl(uri, pathSegments, openUrlInfo, parserInfo)
                    "record-pdf" -> handleRecordPrintOrPdfUrl(uri, pathSegments[parserInfo.getAppLinkNameIndex() + 1].lowercase(Locale.US), pathSegments, openUrlInfo, parserInfo)
                    else -> false
                }
            }
            // Record-edit urls carry the component before the keyword:
            // "/owner/app/Contact/record-edit/AllContacts/123".
            if (!isHandled && pathSegments.size >= parserInfo.extraLenCheckIfEnvUrl + 4) {
                when (pathSegments[parserInfo.getAppLinkNameIndex() + 2].lowercase(Locale.US)) {
                    "record-edit" -> isHandled = handleRecordEditUrl(uri, pathSegments, openUrlInfo, parserInfo)
                    else -> {}
                }
            }
        } else {
            // With zero or one segment, owner, app and environment come from the passed
            // application. Without one they fall back to empty strings and PRODUCTION.
            openUrlInfo.appOwnerName = application?.appOwner ?: ""
            openUrlInfo.appLinkName = application?.appLinkName ?: ""
            openUrlInfo.environment = application?.currentEnvironment ?: ZCEnvironment.PRODUCTION
            openUrlInfo.queryString = uri.getEncodedQuery()
        }
        // The fragment is consulted only when no path rule matched.
        if (!isHandled) {
            val fragment: String? = uri.getFragment()
            // A bare app url such as "/owner/app" with no fragment counts as handled.
            if ((fragment == null || fragment.isEmpty()) && pathSegments!!.size == parserInfo.extraLenCheckIfEnvUrl + 2) {
                isHandled = true
            }
            val fragmentPart: String? = uri.getFragment()
            if (fragmentPart != null) {
                // Example: "form:Contact" gives a FORM named "Contact", and "approvals:pending"
                // gives APPROVALS_PENDING named "zc_pending". A fragment without a colon, such as
                // "Home", becomes a section url named "Home".
                val split = fragmentPart.split(":")
                if (split.size > 1) {
                    openUrlInfo.componentLinkName = split[1]
                    when (split[0].lowercase(Locale.US)) {
                        "approvals" -> {
                            when (split[1].lowercase(Locale.US)) {
                                "completed" -> {
                                    openUrlInfo.componentLinkName = "zc_completed"
                                    openUrlInfo.componentType = ZCComponentType.APPROVALS_COMPLETED
                                    isHandled = true
                                }
                                "pending" -> {
                                    openUrlInfo.componentLinkName = "zc_pending"
                                    openUrlInfo.componentType = ZCComponentType.APPROVALS_PENDING
                                    isHandled = true
                                }
                                else -> {
                                    openUrlInfo.componentType = ZCComponentType.UNKNOWN
                                    isHandled = false
                                }
                            }
                        }
                        "form" -> {
                            openUrlInfo.componentType = ZCComponentType.FORM
                            isHandled = true
                        }
                        "page" -> {
                            openUrlInfo.componentType = ZCComponentType.ZML_PAGE
                            isHandled = true
                        }
                        "report" -> {
                            openUrlInfo.componentType = ZCComponentType.REPORT
                            isHandled = true
                        }
                        "script" -> {
                            openUrlInfo.isScriptHandling = true
                            openUrlInfo.componentType = ZCComponentType.UNKNOWN
                            isHandled = true
                        }
                        "view" -> {
                            openUrlInfo.componentType = ZCComponentType.UNKNOWN
                            isHandled = true
                        }
                        else -> {
                            openUrlInfo.componentType = ZCComponentType.UNKNOWN
                            isHandled = false
                        }
                    }
                } else {
                    openUrlInfo.isSectionUrl = true
                    openUrlInfo.componentLinkName = split[0]
                    isHandled = true
                }
            }
        }
        if (isHandled) {
            var query: String = openUrlInfo.queryString ?: ""
            if (query.isNotEmpty()) {
                // For forms only, angle brackets are swapped for placeholder text so that the HTML
                // decode below cannot read them as tags.
                if (openUrlInfo.componentType == ZCComponentType.FORM && (query.contains("<") || query.contains(">"))) {
                    query = query.replace("<", ":zoho-ampersand:lt;").replace(">", ":zoho-ampersand:gt;")
                }
                // The query is HTML-decoded only when it holds "&amp;" and no "&dd". For example,
                // "a=1&amp;b=2" becomes "a=1&b=2".
                if (!query.contains("&dd") && query.contains("&amp;")) {
                    query = Html.fromHtml(query).toString()
                }
                // A popup-window parameter in the query overrides the caller's window type.
                if (ZCBaseUtil.isQueryHasPopupWindowParam(query)) {
                    openUrlInfo.windowType = "Popup window"
                }
                openUrlInfo.queryString = query
                // Record-edit queries built by handleRecordEditUrl always hold both keys, so those
                // urls are flagged here.
                if (query.contains("recLinkID=") && query.contains("viewLinkName=")) {
                    openUrlInfo.isRecordEditUrl = true
                }
            }
            // A null query is stored as "", so a handled result never carries a null queryString.
            openUrlInfo.queryString = query
            return openUrlInfo
        }
        return null
    }

    /**
     * Requires 4 segments, or 6 for environment urls. The suffix sets the loading type (2 for
     * perma, 3 for embed), and the prefix picks the component type, where "view-" maps to UNKNOWN.
     * The component name is the segment after the type.
     */
    private fun handlePermaOrEmbedUrls(uri: Uri, urlType: String, list: List<String>, openUrlInfo: OpenUrlUtil.OpenUrlInfo, parserInfo: OpenUrlParserInfoForCreator): Boolean {
        if (list.size < parserInfo.extraLenCheckIfEnvUrl + 4) {
            return false
        }
        if (urlType.endsWith("-perma")) {
            openUrlInfo.componentLoadingType = 2
        } else if (urlType.endsWith("-embed")) {
            openUrlInfo.componentLoadingType = 3
        }
        val componentType: ZCComponentType
        if (urlType.startsWith("form-")) {
            componentType = ZCComponentType.FORM
        } else if (urlType.startsWith("view-")) {
            componentType = ZCComponentType.UNKNOWN
        } else if (urlType.startsWith("report-")) {
            componentType = ZCComponentType.REPORT
        } else if (urlType.startsWith("page-")) {
            componentType = ZCComponentType.ZML_PAGE
        } else {
            componentType = ZCComponentType.UNKNOWN
        }
        openUrlInfo.componentType = componentType
        openUrlInfo.componentLinkName = list[parserInfo.getAppLinkNameIndex() + 2]
        return true
    }

    /**
     * Example: "/owner/app/record-summary/Orders/123" gives report "Orders" with the raw segment
     * "123" as its queryString. It needs 5 segments, or 7 with an environment.
     */
    private fun handleRecordSummaryUrl(uri: Uri, list: List<String>, openUrlInfo: OpenUrlUtil.OpenUrlInfo, parserInfo: OpenUrlParserInfoForCreator): Boolean {
        if (list.size < parserInfo.extraLenCheckIfEnvUrl + 5) {
            return false
        }
        openUrlInfo.componentAction = OpenUrlUtil.ComponentAction.RECORD_SUMMARY
        openUrlInfo.componentLinkName = list[parserInfo.getAppLinkNameIndex() + 2]
        openUrlInfo.componentType = ZCComponentType.REPORT
        openUrlInfo.queryString = list[parserInfo.getAppLinkNameIndex() + 3]
        return true
    }

    /**
     * Example: "/owner/app/Contact/record-edit/AllContacts/123?x=1" gives form "Contact" and the
     * query "viewLinkName=AllContacts&recLinkID=123&x=1". It needs 6 segments, or 8 with an
     * environment.
     */
    private fun handleRecordEditUrl(uri: Uri, list: List<String>, openUrlInfo: OpenUrlUtil.OpenUrlInfo, parserInfo: OpenUrlParserInfoForCreator): Boolean {
        if (list.size < parserInfo.extraLenCheckIfEnvUrl + 6) {
            return false
        }
        openUrlInfo.componentLinkName = list[parserInfo.getAppLinkNameIndex() + 1]
        openUrlInfo.componentType = ZCComponentType.FORM
        openUrlInfo.queryString = "viewLinkName=" + list[parserInfo.getAppLinkNameIndex() + 3] + "&recLinkID=" + list[parserInfo.getAppLinkNameIndex() + 4] + (uri.getEncodedQuery()?.let { "&" + it } ?: "")
        return true
    }

    /**
     * Uses the same layout as record-summary, plus an optional file-name segment. Example:
     * "/owner/app/record-pdf/Orders/123/invoice" gives report "Orders", queryString "123" and file
     * name "invoice.pdf".
     */
    private fun handleRecordPrintOrPdfUrl(uri: Uri, urlType: String, list: List<String>, openUrlInfo: OpenUrlUtil.OpenUrlInfo, parserInfo: OpenUrlParserInfoForCreator): Boolean {
        if (list.size < parserInfo.extraLenCheckIfEnvUrl + 5) {
            return false
        }
        if (urlType == "record-pdf") {
            openUrlInfo.componentAction = OpenUrlUtil.ComponentAction.REPORT_PDF
        } else if (urlType == "record-print") {
            openUrlInfo.componentAction = OpenUrlUtil.ComponentAction.REPORT_PRINT
        }
        openUrlInfo.componentLinkName = list[parserInfo.getAppLinkNameIndex() + 2]
        openUrlInfo.componentType = ZCComponentType.REPORT
        openUrlInfo.queryString = list[parserInfo.getAppLinkNameIndex() + 3]
        // Only a path longer than the required minimum holds the file-name segment.
        if (list.size > parserInfo.extraLenCheckIfEnvUrl + 5) {
            openUrlInfo.fileName = list[parserInfo.getAppLinkNameIndex() + 4]
            if (urlType == "record-pdf" && openUrlInfo.fileName != null && openUrlInfo.fileName!!.isNotEmpty() && openUrlInfo.fileName != null && !openUrlInfo.fileName!!.endsWith(".pdf")) {
                openUrlInfo.fileName = openUrlInfo.fileName + ".pdf"
            }
        }
        return true
    }

    // Relative urls get the creator server prepended; a query written after the fragment is moved into the query part.
    private fun fixAndParseUrl(url: String): Uri {
        var url = url
        if (url.startsWith("#") || url.startsWith("/")) {
            url = ZOHOCreator.getPrefix() + "://" + ZOHOCreator.getCreatorServerDomain() + url
        } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url
        }
        val parsedUri: Uri = Uri.parse(url)
        val builder: Uri.Builder = parsedUri.buildUpon()
        val encodedFragment: String? = parsedUri.getEncodedFragment()
        // Uri.parse keeps everything after "#" as the fragment, so "form:Contact?a=1" is split
        // into the fragment "form:Contact" and the query "a=1". The moved text replaces any
        // existing query.
        if (encodedFragment != null && encodedFragment.contains("?")) {
            val indexOf: Int = encodedFragment.indexOf("?")
            // A trailing "?" with nothing after it only trims the fragment and leaves the query
            // unchanged.
            if (encodedFragment.length > indexOf + 1) {
                builder.encodedQuery(encodedFragment.substring(indexOf + 1))
            }
            builder.encodedFragment(encodedFragment.substring(0, indexOf))
        }
        return builder.build()
    }

    // Stores zc_NextUrl in the info object and strips it from the query.
    private fun convertRequiredQueryParamsToObjectAndGetNewUri(uri: Uri, openUrlInfo: OpenUrlUtil.OpenUrlInfo): Uri {
        // Android's getQueryParameter throws on opaque uris, so these are returned without reading
        // the query.
        if (uri.isOpaque) {
            return uri
        }
        openUrlInfo.zcNextUrlInfo = uri.getQueryParameter("zc_NextUrl")
        var newUri: Uri
        if (openUrlInfo.zcNextUrlInfo == null) {
            newUri = uri
        } else {
            var encodedQuery: String? = uri.getEncodedQuery()
            if (encodedQuery == null) {
                encodedQuery = ""
            }
            val builder: Uri.Builder = uri.buildUpon()
            builder.clearQuery()
            // The parameter is found by its value re-encoded with Uri.encode. For example,
            // "zc_NextUrl=a&b=1" becomes "&b=1", and a later occurrence loses its leading "&" with
            // it.
            builder.encodedQuery(encodedQuery.replace(if (encodedQuery.startsWith("zc_NextUrl=")) "zc_NextUrl=" + Uri.encode(openUrlInfo.zcNextUrlInfo) else "&zc_NextUrl=" + Uri.encode(openUrlInfo.zcNextUrlInfo), ""))
            newUri = builder.build()
        }
        return newUri
    }

    /**
     * A null value leaves the query unchanged. Otherwise the same "name=value" text is removed,
     * with a leading "&" unless it starts the query.
     */
    private fun removeParamInQueryAndGetRemainingQuery(query: String, paramName: String, paramValue: String?): String {
        if (paramValue == null) {
            return query
        }
        return query.replace(if (query.startsWith("$paramName=")) paramName + "=" + Uri.encode(paramValue) else "&" + paramName + "=" + Uri.encode(paramValue), "")
    }

    /**
     * Per-call positions for parseIfCreatorUrl: where the app link name sits and how many extra
     * segments the environment part adds.
     */
    private class OpenUrlParserInfoForCreator {
        private var appLinkNameIndex = 0
        /**
         * Either 2 or 0; it is added to each minimum segment count so one set of checks serves
         * both url layouts.
         */
        var extraLenCheckIfEnvUrl = 0
            private set

        fun getAppLinkNameIndex(): Int {
            return this.appLinkNameIndex
        }

        fun setAppLinkNameIndex(index: Int) {
            this.appLinkNameIndex = index
        }

        // Environment urls carry two extra path segments ("environment/<name>").
        fun setEnvironmentUrl(environmentUrl: Boolean) {
            var extraLenCheckIfEnvUrl = 0
            if (environmentUrl) {
                extraLenCheckIfEnvUrl = 2
            }
            this.extraLenCheckIfEnvUrl = extraLenCheckIfEnvUrl
        }
    }
}
