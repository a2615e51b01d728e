/*
 * Turns media-field URLs from report records into download URL pairs and fetches them as bitmaps,
 * either from device storage when the report shows its offline view or from the network. A
 * FileDownloadDataHolder carries one record value and decides whether to intercept a download and
 * how to build its URL. The report subclass routes URLs through handleHttpURLAndGetDownloadURL for
 * absolute links and through a V2 lookup or the V1 builder for paths. Signature images are always
 * rescaled to 600x200, and every path that creates a scaled copy recycles the source bitmap.
 */
package com.zoho.creator.ui.base

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.SubFormReportProperties
import com.zoho.creator.framework.model.components.report.ZCDatablock
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.BasicNameValuePair
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.ZCURL
import com.zoho.creator.framework.utils.ZOHOCreator

import java.io.File
import java.net.MalformedURLException

//Utility for downloading images of media fields

object ImageDownloadUtil {
    /**
     * Receives progress from the asynchronous image download: start, finish with a possibly null
     * bitmap, or cancellation.
     */
    interface UICallback{
        fun onLoadingStarted()
        fun onLoadingFinished(asyncTaskCallback: ImageDownloadUtil.AsyncTaskInterface, imageBitmap: Bitmap?)
        fun onCancelled()
    }

    /**
     * Lets the UI ask a running download task whether its background work has started and what
     * data it holds.
     */
    interface AsyncTaskInterface{
        fun isDoInBackStarted(): Boolean
        fun getData(): String?
    }

    /**
     * Returns a URLPair for an absolute URL. Creator and export-server links with a recognised
     * path layout are rebuilt through getFileDownloadURLPair, and all other URLs are parsed as
     * they stand. fileName is not read. A null parse result raises NullPointerException.
     */
    fun handleHttpURLAndGetDownloadURL(urlString: String, fileName: String?): URLPair {
        val creatorDomain = ZOHOCreator.getDomainNameIfUrlIsCreatorUrl(urlString)
        val urlWithoutHostname: String
        if (creatorDomain != null) {
            val domainIndex = urlString.indexOf(creatorDomain)
            urlWithoutHostname = urlString.substring(domainIndex + creatorDomain.length + 1)
        } else {
            val creatorExportServerDomain = ZCBaseUtil.getCreatorExportServerDomainWithPrefix()
            if (urlString.startsWith(creatorExportServerDomain)) {
                // Same slash-skipping offset, measured against the prefixed export-server domain.
                urlWithoutHostname = urlString.substring(ZCBaseUtil.getCreatorExportServerDomainWithPrefix().length + 1)
            } else {
                // A URL from neither domain is parsed as is and is not split into segments.
                return ZCURL.getURLPairFromString(urlString) ?: throw NullPointerException()
            }
        }
        val parts = urlWithoutHostname.split("/")
        // A path whose third-from-last segment contains "download", where exactly one of the last
        // two segments has a dot, is already a download link. For example,
        // ".../download/rep/img.png" is parsed directly.
        if (parts.size >= 3 && ((!parts[parts.size - 1].contains(".") && parts[parts.size - 2].contains(".")) || (parts[parts.size - 1].contains(".") && !parts[parts.size - 2].contains("."))) && parts[parts.size - 3].contains("download")) {
            return ZCURL.getURLPairFromString(urlString) ?: throw NullPointerException()
        } else {
            var mArrayIndex = 0
            // A leading "file" segment shifts every positional lookup below by one.
            if (parts.isNotEmpty() && parts[0] == "file") {
                mArrayIndex = 1
            }
            // At least five segments after the optional "file" segment are needed before positions
            // up to mArrayIndex+4 can be read.
            if (parts.size > (mArrayIndex + 4)) {
                if (parts[mArrayIndex + 1] == "environment") {
                    // The environment layout holds two extra segments, so it needs seven after the
                    // offset. A shorter environment path falls through to the plain layout below.
                    if (parts.size > (mArrayIndex + 6)) {
                        val environmentMap = mutableMapOf<String, String>()
                        environmentMap[parts[mArrayIndex + 1]] = parts[mArrayIndex + 2]
                        // The environment name is kept in a one-entry map under the key
                        // "environment" and attached to the rebuilt pair, because
                        // getFileDownloadURLPair is not given it.
                        val urlPair = ZOHOCreator.getFileDownloadURLPair(parts[parts.size - 1], parts[mArrayIndex], parts[mArrayIndex + 3], parts[mArrayIndex + 4], true, parts[mArrayIndex + 6], null, null, parts[mArrayIndex + 5], null)
                        return URLPair(urlPair.url, urlPair.nvPair, urlPair.zcApi, environmentMap)
                    }
                }
                // Example: "file/o/app/rep/42/fld/img.png" gives offset 1, file "img.png", then o,
                // app, rep, field segment "fld" and "42" as the ninth argument.
                return ZOHOCreator.getFileDownloadURLPair(parts[parts.size - 1], parts[mArrayIndex], parts[mArrayIndex + 1], parts[mArrayIndex + 2], true, parts[mArrayIndex + 4], null, null, parts[mArrayIndex + 3], null)
            }
        }
        // Reached when a Creator path has too few segments for either layout.
        return ZCURL.getURLPairFromString(urlString) ?: throw NullPointerException()
    }

    /**
     * Starts the download on the shared image executor rather than the default serial one and
     * hands the running task back to the caller.
     */
    fun downloadImageUsingAsyncTask(context: Context, fileDownloadDataHolder: FileDownloadDataHolder, size: String, returnImageInImageView: Boolean, uiCallback: ImageDownloadUtil.UICallback): ImageDownloaderAsyncTask {
        val imageDownloadingAsyncTask = ImageDownloaderAsyncTask(context, fileDownloadDataHolder, size, returnImageInImageView, uiCallback)
        imageDownloadingAsyncTask.executeOnExecutor(ZCAsyncTask.zcImageAsyncExecutor)
        return imageDownloadingAsyncTask
    }

    /**
     * For offline entries, the record value holds a local file path, not a URL.
     */
    fun getBitmapForOfflineEntriesSync(recordValue: ZCRecordValue): Bitmap? {
        val filePath = recordValue.value
        val field = recordValue.field
        return getFromDeviceStorage(field, filePath)
    }

    /**
     * Blocking download of one record's media as a bitmap, so it must not run on the main thread.
     * It returns null for an empty URL, for an unsupported file type, when no URL pair is built,
     * or when the URL is malformed.
     */
    fun downloadFileForReportSync(context: Context, fileDownloadDataHolderForReport: FileDownloadDataHolder, imageUrl: String, size: String): Bitmap? {
        val zcField = fileDownloadDataHolderForReport.recordValue.field
        val isMediaDownloadable = ZCBaseUtil.isMediaDownloadableForField(zcField)
        val filePathArr = imageUrl.split("/")
        if (imageUrl.isEmpty()) {
            return null
        }

        // When the holder intercepts, as the report holder does in offline view, a local bitmap is
        // tried first. The network is used only if that gives null and the holder allows fallback.
        if (fileDownloadDataHolderForReport.interceptDownload()) {
            val imageBitmap = fileDownloadDataHolderForReport.onIntercept(context, imageUrl)
            if (imageBitmap != null || !fileDownloadDataHolderForReport.fallbackToNetworkFetchDuringOnIntercept()) {
                return imageBitmap
            }
        }

        // For file-upload fields the extension comes from the last path segment. A name with no
        // dot gives an empty suffix, which is rejected below.
        val fileNameSuffix = if (zcField.type == ZCFieldType.FILE_UPLOAD) {
            filePathArr.lastOrNull()?.substringAfterLast(".", "")
        } else {
            null // to avoid unnecessary evaluation
        }
        // Non-file-upload fields are always attempted, and file uploads only when their extension
        // is in supportedImageFormats.
        val isSupportedFileTypeForDownload = zcField.type != ZCFieldType.FILE_UPLOAD || (!fileNameSuffix.isNullOrEmpty() && ZCBaseUtil.supportedImageFormats.contains(fileNameSuffix))
        if (isSupportedFileTypeForDownload) {
            val downloadUrl = fileDownloadDataHolderForReport.getDownloadURL(imageUrl, null, size)
            if (downloadUrl != null) {
                return try {
                    if (zcField.type == ZCFieldType.SIGNATURE) {
                        // Signatures and other media pass different flag sets to
                        // downloadBitmapFromUrl. The last flag is the negation of the field's
                        // downloadability.
                        val signatureBitmap = ZCBaseUtil.downloadBitmapFromUrl(downloadUrl, true, false, null, true, !isMediaDownloadable)
                        val resizedBitmap = if (signatureBitmap != null) {
                            Bitmap.createScaledBitmap(signatureBitmap, 600, 200, true)
                        } else {
                            null
                        }
                        // createScaledBitmap can return its input when the size already matches,
                        // so the source is recycled only if a new bitmap was made.
                        if (signatureBitmap !== resizedBitmap) {
                            signatureBitmap ?.recycle()
                        }
                        resizedBitmap
                    } else {
                        ZCBaseUtil.downloadBitmapFromUrl(downloadUrl, false, true, null, true, !isMediaDownloadable)
                    }
                } catch (e: MalformedURLException) {
                    // Only MalformedURLException is caught and turned into null, so other
                    // exceptions reach the caller.
                    Log.e("Image Download Util", e.message ?: "")
                    null
                }
            }
        }
        return null
    }

    /**
     * Reads a local file only for IMAGE and SIGNATURE fields and returns null for any other type
     * or when the file gives no bitmap.
     */
    fun getFromDeviceStorage(field: ZCField, filePath: String): Bitmap? {
        if (field.type == ZCFieldType.IMAGE || field.type == ZCFieldType.SIGNATURE) {
            val imageViewBitmap = StorageUtil.downloadBitmapFromFile(File(filePath), true)
            var imageBitmap: Bitmap? = null
            if (imageViewBitmap != null) {
                imageBitmap = if (field.type == ZCFieldType.SIGNATURE) {
                    Bitmap.createScaledBitmap(imageViewBitmap, 600, 200, true)
                } else {
                    imageViewBitmap
                }
                // Recycles the decoded bitmap only when scaling produced a separate copy, so the
                // returned bitmap is never recycled.
                if (imageViewBitmap !== imageBitmap) {
                    imageViewBitmap.recycle()
                }
            }
            return imageBitmap
        }
        return null
    }

    /**
     * V1 URL builder. It starts from the full URL parsed against the report's app and may replace
     * that pair. Absolute http links go through handleHttpURLAndGetDownloadURL, and paths are
     * rebuilt from the base report's owner, app and component names, or the subform's, plus the
     * view id and field link name. With the image-only flag it returns null for non-image content.
     */
    fun getFileDownloadURLUsingSubFormPropertiesForV1(dataHolder: FileDownloadDataHolderForReport, fullFileUrl: String, filepathFromParam: String, viewSize: String?, checkAndReturnOnlyForFileUploadWithImage: Boolean): URLPair? {

        val recordValue = dataHolder.recordValue
        val zcField = recordValue.field
        val baseReport = ZOHOCreator.getBaseReportFromCurrentField(zcField).baseReport
        var urlPair: URLPair?
        var appLinkName = baseReport.appLinkName
        var compLinkName = baseReport.componentLinkName
        var fieldLinkName = zcField.fieldName
        urlPair = ZCURL.getURLPairFromString(fullFileUrl, null, dataHolder.zcReport.zCApp)
        val dataBlock = dataHolder.dataBlock
        var viewID: String?

        val isBaseReport: Boolean = dataHolder.viewIdOfRelatedDataBlock == "-1"
        //On Intercept This will be null
        viewID = if (isBaseReport) null else dataHolder.viewIdOfRelatedDataBlock
        // viewID stays null for the base report ("-1") unless the data block has block type 2.
        if (viewID == null) {
            //To handle the Multiview case
            if (dataBlock != null && dataBlock.blockType == 2) {
                viewID = dataBlock.viewID
            }
        }

        //Report data block based cases
        if( dataHolder.imageFieldLinkNameInRelatedDataBlock != null){
            // A related data block can name a different image field, which replaces the record
            // field's link name here.
            fieldLinkName = dataHolder.imageFieldLinkNameInRelatedDataBlock!!
        }

        // This check reads the holder's urlString, not fullFileUrl, to find the extension, and
        // throws if it is null.
        if (checkAndReturnOnlyForFileUploadWithImage) {
            if (zcField.type == ZCFieldType.FILE_UPLOAD) {
                val imageFileName = dataHolder.urlString
                if (imageFileName == null) {
                    throw NullPointerException()
                }
                val fileNameArr = imageFileName.split(".")
                val fileExtension = fileNameArr.lastOrNull()
                if (fileExtension == null || !ZCBaseUtil.supportedImageFormats.contains(fileExtension)) {
                    return null
                }
            } else if (!zcField.isImageField()) {
                return null
            }
        }
        // Audio, video and signature files on Creator live or export hosts are sent to the path
        // branch even when absolute.
        val audioImgDownloadUrlFromCreatorServer = (zcField.type == ZCFieldType.AUDIO || zcField.type == ZCFieldType.VIDEO || zcField.type == ZCFieldType.SIGNATURE)
                && (ZOHOCreator.isCreatorLiveUrl(fullFileUrl) || ZOHOCreator.isCreatorExportUrl(fullFileUrl))
        if (!fullFileUrl.startsWith("/") && fullFileUrl.contains("/") && !audioImgDownloadUrlFromCreatorServer) {
            if (fullFileUrl.startsWith("http")) {
                //DownloadImageUrlFromCLiveWithPrefix
                urlPair = handleHttpURLAndGetDownloadURL(fullFileUrl, viewSize)
            }
        } else {
            //local path
            //Only "/sharedBy/" urls keep the field link name of the related data block.
            val subFormReportProperties = dataHolder.subFormReportProperties
            val nameValuePairs = ArrayList<BasicNameValuePair>()
            // Every path except "/sharedBy/" falls back to the record field's own link name,
            // undoing the override above.
            if (!fullFileUrl.startsWith("/sharedBy/")) {
                fieldLinkName = zcField.fieldName
            }
            // Subform records add their link record id and the base report's app and view names.
            // The id goes under a different key for inline and for linked subforms.
            if (subFormReportProperties != null) {
                nameValuePairs.add(BasicNameValuePair("recLinkID", subFormReportProperties.subFormRecId))
                // An inline subform keeps the base report's component name, and a linked subform
                // switches to its own view link name.
                if (subFormReportProperties.isInlineSubForm()) {
                    nameValuePairs.add(BasicNameValuePair("subFormLinkedViewId", subFormReportProperties.subFormViewCompId.toString()))
                    appLinkName = subFormReportProperties.subFormAppLinkName
                    compLinkName = baseReport.componentLinkName
                } else {
                    nameValuePairs.add(BasicNameValuePair("linkSubViewCompId", subFormReportProperties.subFormViewCompId.toString()))
                    appLinkName = subFormReportProperties.subFormAppLinkName
                    compLinkName = subFormReportProperties.subFormViewLinkName
                }
                nameValuePairs.add(BasicNameValuePair("linkedViewAppLinkName", baseReport.appLinkName))
                nameValuePairs.add(BasicNameValuePair("linkedViewLinkName", baseReport.componentLinkName))
            }
            // Only IMAGE fields pass viewSize and the image download type, so other media are
            // requested without a size.
            if (zcField.type == ZCFieldType.IMAGE) {
                nameValuePairs.add(BasicNameValuePair("zcDownloadType", "image"))
                urlPair = ZOHOCreator.getFileDownloadURLPair(filepathFromParam, baseReport.appOwner, appLinkName, compLinkName, true, fieldLinkName, viewSize, viewID, dataHolder.recordId)
            } else {
                urlPair = ZOHOCreator.getFileDownloadURLPair(filepathFromParam, baseReport.appOwner, appLinkName, compLinkName, true, fieldLinkName, null, viewID, dataHolder.recordId)
            }

            // The extra parameters are added after the pair is built, so they apply to either
            // branch's pair.
            urlPair.addParamsToParamList(nameValuePairs)
        }
        return urlPair
    }
    /**
     * Overload without subform properties, which are left null.
     */
    fun constructFileMappingHolder(recordId: String, recordValue: ZCRecordValue, dataBlock: ZCDatablock?, reportHolderObject: ZCBaseUtil.MCImageDownloaderTaskHolder?, urlString: String?, fileDownloadMappingID: Int): FileDownloadDataHolderForReport {
        return constructFileMappingHolder(recordId, recordValue, dataBlock, null, reportHolderObject, urlString, fileDownloadMappingID)
    }

    /**
     * Builds the report holder. When a task holder is given, its related data block view id and
     * image field name are copied. Otherwise the view id stays "-1", which the V1 builder treats
     * as the base report.
     */
    fun constructFileMappingHolder(recordId: String, recordValue: ZCRecordValue, dataBlock: ZCDatablock?, mSubFormReportProperties: SubFormReportProperties?, reportHolderObject: ZCBaseUtil.MCImageDownloaderTaskHolder?, urlString: String?, fileDownloadMappingID: Int): FileDownloadDataHolderForReport {
        val fileDownloadDataHolderForReport = FileDownloadDataHolderForReport(recordId, recordValue, dataBlock, urlString, fileDownloadMappingID)
        fileDownloadDataHolderForReport.reportHolderObject = reportHolderObject
        if (reportHolderObject != null) {
            fileDownloadDataHolderForReport.viewIdOfRelatedDataBlock = reportHolderObject.viewIDOfRelatedDataBlock
            fileDownloadDataHolderForReport.imageFieldLinkNameInRelatedDataBlock = reportHolderObject.imageFieldNameInRelatedDatablock
        }
        fileDownloadDataHolderForReport.subFormReportProperties = mSubFormReportProperties
        return fileDownloadDataHolderForReport
    }

    /**
     * Builds a holder and returns its URL pair. In image-only mode non-image content gives null,
     * and a null urlString throws in both modes.
     */
    fun getFileDownloadURLForDownloadingFile(recordId: String, recordValue: ZCRecordValue, dataBlock: ZCDatablock?, reportHolderObject: ZCBaseUtil.MCImageDownloaderTaskHolder?, mSubFormReportProperties: SubFormReportProperties?, urlString: String?, fileViewSize: String?, fileDownloadMappingID: Int, checkAndReturnOnlyForFileUploadWithImage: Boolean): URLPair? {
        val fileDownloadDataHolderForReport = constructFileMappingHolder(recordId, recordValue, dataBlock, mSubFormReportProperties, reportHolderObject, urlString, fileDownloadMappingID)
        return if (checkAndReturnOnlyForFileUploadWithImage) {
            if (urlString == null) {
                throw NullPointerException()
            }
            fileDownloadDataHolderForReport.getDownloadURLForImageOnly(urlString, null, fileViewSize)
        } else {
            if (urlString == null) {
                throw NullPointerException()
            }
            fileDownloadDataHolderForReport.getDownloadURL(urlString, null, fileViewSize)
        }
    }


    /**
     * Strategy for one media value. interceptDownload decides whether onIntercept runs before the
     * network, fallbackToNetworkFetchDuringOnIntercept decides whether a null local result still
     * downloads, and getDownloadURL builds the network request.
     */
    abstract class FileDownloadDataHolder constructor(val recordId: String, val recordValue: ZCRecordValue, val urlString: String?, val imgPosition: Int) {

        abstract fun interceptDownload(): Boolean

        abstract fun fallbackToNetworkFetchDuringOnIntercept(): Boolean

        abstract fun onIntercept(context: Context,urlString: String): Bitmap?

        abstract fun getDownloadURL(imageUrl: String,fileName: String?,fileViewSize: String?) :URLPair?

    }

    /**
     * Report-backed holder that adds the data block, related-block overrides and subform
     * properties used by the URL builders.
     */
    class FileDownloadDataHolderForReport(recordId: String, recordValue: ZCRecordValue, val dataBlock: ZCDatablock?, urlString: String?, imgPosition: Int): FileDownloadDataHolder(recordId,recordValue,urlString,imgPosition) {

        /**
         * Construction throws when the field has no base view, so every instance has a report.
         */
        val zcReport = recordValue.field.baseView ?: throw NullPointerException()

        /**
         * Intercepts only while the report shows its offline view.
         */
        override fun interceptDownload(): Boolean {
            return zcReport.isShowingOfflineView
        }

        /**
         * Always allows a network fetch when the local file yields nothing.
         */
        override fun fallbackToNetworkFetchDuringOnIntercept(): Boolean {
            return true
        }

        /**
         * Maps the URL to the field's local media path and decodes it like an offline entry.
         */
        override fun onIntercept(context: Context, urlString: String): Bitmap? {
            val filePath = StorageUtil.getFilePathForMediaField(context, recordValue.field, urlString)
            val varient = recordValue
            val field = varient.field
            return getFromDeviceStorage(field, filePath)
        }

        var reportHolderObject: Any? = null
        /**
         * "-1" marks the base report and is replaced from the task holder in
         * constructFileMappingHolder.
         */
        var viewIdOfRelatedDataBlock = "-1"
        var imageFieldLinkNameInRelatedDataBlock: String? = null
        var subFormReportProperties: SubFormReportProperties? = null

        /**
         * Non-image-only variant. The !! throws if the shared builder returns null.
         */
        override fun getDownloadURL(imageUrl: String,fileName: String?, fileViewSize: String?): URLPair {
            return getDownloadURL(imageUrl,fileName,fileViewSize,false)!!
        }

        fun getDownloadURLForImageOnly(imageUrl: String,fileName :String?, fileViewSize: String?): URLPair? {
            return getDownloadURL(imageUrl,fileName,fileViewSize,true)
        }

        /**
         * Shared builder. Absolute-looking URLs are handled directly, and paths go to the V2
         * lookup or the V1 builder depending on ZOHOCreator.isV2API.
         */
        private fun getDownloadURL(urlStr: String, fileName_: String?,fileViewSize: String?, checkAndReturnOnlyForFileUploadWithImage: Boolean): URLPair? {
            val audioImgDownloadUrlFromCreatorServer = (recordValue.field.type == ZCFieldType.AUDIO || recordValue.field.type == ZCFieldType.VIDEO || recordValue.field.type == ZCFieldType.SIGNATURE) && (ZOHOCreator.isCreatorLiveUrl(urlStr) || ZOHOCreator.isCreatorExportUrl(urlStr))
            // Same routing rule as the V1 builder. For example, "img.png" or "/a/img.png" takes
            // the path branch.
            return if (!urlStr.startsWith("/") && urlStr.contains("/") && !audioImgDownloadUrlFromCreatorServer) {
                if (urlStr.startsWith("http")) {
                    ImageDownloadUtil.handleHttpURLAndGetDownloadURL(urlStr, fileViewSize)
                } else {
                    ZCURL.getURLPairFromString(urlStr, null, null)
                }
            } else {
                var fileName: String? = null
                // A missing or empty file name defaults to the last path segment, so
                // "/a/b/img.png" gives "img.png".
                if( fileName_ == null || fileName_.isEmpty()) {
                    val filePathArr = urlStr.split("/")
                    fileName = filePathArr.last()
                }else{
                    fileName = fileName_
                }
                // The image-only flag is passed only to the V1 builder. The V2 lookup receives the
                // report, record, block and field instead.
                if (ZOHOCreator.isV2API) {
                    ZOHOCreator.getFileDownloadURLPairV2(zcReport, recordId, dataBlock, recordValue.field, fileName, fileViewSize)
                } else {
                    ImageDownloadUtil.getFileDownloadURLUsingSubFormPropertiesForV1(this, urlStr, fileName, fileViewSize, checkAndReturnOnlyForFileUploadWithImage)
                }
            }
        }
    }



}
