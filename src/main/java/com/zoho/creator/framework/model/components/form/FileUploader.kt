/*
 * Uploads a file, audio or video recording, image or signature held in a form field's record value
 * to the server as a multipart POST, then stores the parsed reply back on that record value. Calls
 * enter through doFileUpload or uploadFileForFieldAction, which build a FileUploader; its upload
 * picks a view link name and calls the record-value postFile. That overload turns the value into
 * an InputStream, compressing bitmaps and copying EXIF data, and the stream overload chooses the
 * bookings, V2 or V1 URL builder from global flags. Each builder adds query parameters and passes
 * the stream to postFileHttpUrlConnection, which writes the body, reads the reply and turns
 * network failures into ZCException. The companion keeps two pieces of shared state: an annotation
 * flag that only the failure report reads, and a captured hostname verifier.
 */
package com.zoho.creator.framework.model.components.form

import android.graphics.Bitmap
import com.zoho.creator.framework.api.FormAPI
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.BasicNameValuePair
import com.zoho.creator.framework.utils.ZCAPI
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.utils.ZOHOCreatorFormUtil
import com.zoho.creator.framework.utils.ZOHOCreatorNew
import com.zoho.creator.framework.utils.JSONParserNew
import com.zoho.creator.framework.utils.parseAndSetFileUploadResponse
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.net.ssl.HttpsURLConnection
import org.apache.commons.imaging.Imaging
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants

/**
 * Holds one field, its form and its record value for a single upload; instances are created only
 * by doFileUpload, which calls upload right away.
 */
internal class FileUploader(private var field: ZCField, private var zcForm: ZCForm, private var recordValue: ZCRecordValue) {

    companion object {

        /**
         * Shared by every upload in the process, because it lives in the companion. Any
         * annotated-image upload sets it to true, and it is read only when building the
         * IOException diagnostic string.
         */
        private var isImageAnnotation = false

        // Platform hostname verifier, captured before any override of the default
        private val platformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()

        /**
         * Uploads a record value only when a file has been selected, and returns silently
         * otherwise. A non-null form is required once an upload actually happens, because upload
         * is reached through form!!.
         */
        @Throws(ZCException::class)
        fun doFileUpload(recValue: ZCRecordValue, form: ZCForm?) {
            val field = recValue.field
            if (recValue.isFileSelected) {
                val imageType = field.imageType
                val fieldType = field.type
                // An image value that already holds an <img tag or an http(s) URL points to
                // content on the server, so nothing is sent. The value!! means an image with a
                // selected file must have a non-null value.
                if (fieldType === ZCFieldType.IMAGE) {
                    val fValue = recValue.value!!
                    if (fValue.contains("<img") || fValue.startsWith("http://") || fValue.startsWith("https://")) {
                        return
                    }
                }
                // Audio and video with a local path are reloaded from that path just before
                // upload; upload() clears fileValue again after posting.
                if ((field.type === ZCFieldType.AUDIO || field.type === ZCFieldType.VIDEO) &&
                    recValue.filePath.isNotEmpty()
                ) {
                    val file = recValue.fileValue
                    recValue.fileValue = ZCForm.getFile(recValue.filePath)
                }
                // An imageType of 1 is never uploaded by this path.
                if (recValue.isFileSelected && imageType.toInt() != 1) {
                    FileUploader(field, form!!, recValue).upload()
                }
            }
        }

        /**
         * Routes a ready stream to one of three protocols. Bookings is used when the bookings
         * service flag is set and the form is not a feedback form. Otherwise V2 is used when the
         * V2 flag is set, and V1 in all other cases. The V1 and bookings paths require a non-null
         * zcRecordValue; V2 receives an empty string in place of a null viewLinkName.
         */
        @Throws(ZCException::class)
        fun postFile(
            baseForm: ZCForm, zcFieldToSubmit: ZCField, file: InputStream?,
            zcRecordValue: ZCRecordValue?, viewLinkName: String?
        ) {
            val isFeedbackForm = baseForm.isFeedbackForm
            if (ZOHOCreator.isBookingsServiceApi && !isFeedbackForm) {
                postFileBookings(baseForm, zcFieldToSubmit, file, zcRecordValue!!, viewLinkName)
                return
            }

            if (ZOHOCreator.isV2API) {
                postFileV2(baseForm, zcFieldToSubmit, file, zcRecordValue!!, viewLinkName ?: "")
                return
            }

            var fileName = zcRecordValue!!.fileName

            val subformField = zcFieldToSubmit.isSubformField
            val formLinkName = baseForm.componentLinkName
            val fieldName = zcFieldToSubmit.fieldName

            // Default names when the record has no file name: audio becomes "<fieldName>
            // <dd-MMM-yyyy HH:mm:ss>.mp3" and other types become the same pattern with .jpg. A
            // signature is always renamed to "<fieldName>.png", even when a name is already set.
            val currentTime = SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH).format(Date())
            if (zcFieldToSubmit.type === ZCFieldType.AUDIO && (fileName == null || fileName == "")) {
                fileName = """${zcFieldToSubmit.fieldName} $currentTime.mp3"""
            } else if (zcFieldToSubmit.type === ZCFieldType.SIGNATURE) {
                fileName = """${zcFieldToSubmit.fieldName}.png"""
            } else if (fileName == null || fileName == "") {
                fileName = """${zcFieldToSubmit.fieldName} $currentTime.jpg"""
            }

            var subFormFieldName: String? = null
            // For a subform field, the URL targets the subform's own form link name, and the
            // parent's subform field name goes in as a separate parameter. Top-level fields use
            // the base form's link name.
            val subFormName = if (subformField) {
                var subformLinkName = zcFieldToSubmit.baseForm!!.componentLinkName
                subFormFieldName = zcFieldToSubmit.baseForm!!.baseSubFormField!!.fieldName
                subformLinkName
            } else formLinkName
            val zcRelatedParams = ArrayList<BasicNameValuePair>()
            if (baseForm.baseLookupField != null) {
                zcRelatedParams.addAll(ZOHOCreatorFormUtil.getRelatedParamsForForm(baseForm, baseForm.baseLookupField))
            }

            zcRelatedParams.add(BasicNameValuePair("formLinkName", formLinkName))

            if (viewLinkName != null && viewLinkName.isNotEmpty()) {
                zcRelatedParams.add(BasicNameValuePair("viewLinkName", viewLinkName))
            }

            if (subformField) {
                zcRelatedParams.add(BasicNameValuePair("subformFieldName", subFormFieldName))
            }
            zcRelatedParams.add(BasicNameValuePair("fieldname", fieldName))
            zcRelatedParams.add(BasicNameValuePair("operation", "add"))
            // The annotation JSON is URL-encoded once here, and "{}" is sent when it is absent or
            // empty, so an annotated image always carries annotatejson. An encoding failure leaves
            // the parameter out and the upload continues.
            if (zcFieldToSubmit.type === ZCFieldType.IMAGE &&
                zcFieldToSubmit.isAnnotate
            ) {
                isImageAnnotation = true
                var anno = zcRecordValue.annotateJson
                if (anno == null || anno.isEmpty()) {
                    anno = "{}"
                }
                try {
                    anno = URLEncoder.encode(anno, "UTF-8")
                    zcRelatedParams.add(BasicNameValuePair("annotatejson", anno))
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

            }
            // The string "-1" marks a form that is not editing a record. Any other ID adds
            // recordId, plus the record's image timestamp when that timestamp is not -1.
            if (baseForm.viewForEditRecordID != "-1") {
                zcRelatedParams.add(BasicNameValuePair("recordId", baseForm.viewForEditRecordID!!.toString() + ""))
                if (zcFieldToSubmit.type === ZCFieldType.IMAGE) {
                    val timeStamp = zcRecordValue.timeStamp
                    if (timeStamp != -1L) {
                        zcRelatedParams.add(BasicNameValuePair("timestamp", timeStamp.toString() + ""))
                    }
                }
            }

            val newFileUploadURLWrapper = FormAPI.V1.newFileUploadURL(
                baseForm.appOwner,
                baseForm.appLinkName, subFormName, baseForm.formType, zcRelatedParams
            )

            val newFileUploadURL = newFileUploadURLWrapper.url

            val nvPairList = newFileUploadURLWrapper.nvPair

            // Builds the final URL by adding "?" unless one already ends the base URL, then
            // name=value pairs joined by "&". Values are added exactly as the wrapper holds them.
            // For example, ".../upload" with pairs (a,1),(b,2) becomes ".../upload?a=1&b=2". A
            // null pair list leaves the URL ending in "?".
            val stringBuffer = StringBuffer(newFileUploadURL)

            if (!newFileUploadURL.endsWith("?")) {
                stringBuffer.append("?")
            }

            if (nvPairList != null) {
                val nvPairListSize = nvPairList.size
                for (i in 0 until nvPairListSize) {
                    val basicNameValuePair = nvPairList[i]
                    stringBuffer.append(basicNameValuePair.name)
                    stringBuffer.append("=")
                    stringBuffer.append(basicNameValuePair.value)

                    if (i != nvPairList.size - 1) {
                        stringBuffer.append("&")
                    }
                }
            }

            val url = stringBuffer.toString()

            val response = postFileHttpUrlConnection(
                fileName!!, url,
                file, isFeedbackForm, baseForm.fileUploaderThreadPoolSize
            )
            // The HTTP helper's return type is non-null, so this check never fails; the V1 parser
            // writes the result into zcRecordValue.
            if (response != null)
                parseAndSetFileUploadResponse(response, zcRecordValue)
        }

        /**
         * V2 upload. It differs from V1 in three ways: the field name goes into the URL builder, a
         * subform field is addressed as "<subformFieldName>.<fieldName>", and the record ID is
         * sent as "ID".
         */
        @Throws(ZCException::class)
        fun postFileV2(
            baseForm: ZCForm, zcFieldToSubmit: ZCField, file: InputStream?,
            zcRecordValue: ZCRecordValue, viewLinkName: String
        ) {
            var fileName = zcRecordValue.fileName

            val subformField = zcFieldToSubmit.isSubformField
            val formLinkName = baseForm.componentLinkName
            var fieldName = zcFieldToSubmit.fieldName

            val isFeedbackForm = baseForm.isFeedbackForm

            val currentTime = SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH).format(Date())
            if (zcFieldToSubmit.type === ZCFieldType.AUDIO && (fileName == null || fileName == "")) {
                fileName = """${zcFieldToSubmit.fieldName} $currentTime.mp3"""
            } else if (zcFieldToSubmit.type === ZCFieldType.SIGNATURE) {
                fileName = """${zcFieldToSubmit.fieldName}.png"""
            } else if (fileName == null || fileName == "") {
                fileName = """${zcFieldToSubmit.fieldName} $currentTime.jpg"""
            }

            if (subformField) {
                val subFormFieldName = zcFieldToSubmit.baseForm!!.baseSubFormField!!.fieldName
                fieldName = "$subFormFieldName.$fieldName"
            }

            val zcRelatedParams = ArrayList<BasicNameValuePair>()

            // formAccessType is the first parameter added, taken from the form type's string form.
            zcRelatedParams.add(BasicNameValuePair("formAccessType", baseForm.formType.toString()))

            if (viewLinkName.isNotEmpty()) {
                zcRelatedParams.add(BasicNameValuePair("viewLinkName", viewLinkName))
            }

            if (baseForm.viewForEditRecordID != "-1") {
                zcRelatedParams.add(
                    BasicNameValuePair(
                        "ID",
                        baseForm.viewForEditRecordID.toString()
                    )
                )
            }

            if (baseForm.baseLookupField != null) {
                zcRelatedParams.addAll(
                    ZOHOCreatorNew.getRelatedParamsForFormV2(
                        baseForm, baseForm
                            .baseLookupField
                    )
                )
            }

            // In V2, the plain field name is sent as "fieldname" only alongside the annotation
            // JSON. If encoding fails, both parameters are left out.
            if (zcFieldToSubmit.type === ZCFieldType.IMAGE &&
                zcFieldToSubmit.isAnnotate
            ) {
                isImageAnnotation = true
                var anno = zcRecordValue.annotateJson
                if (anno == null || anno.isEmpty()) {
                    anno = "{}"
                }
                try {
                    zcRelatedParams.add(
                        BasicNameValuePair(
                            "annotatejson",
                            URLEncoder.encode(anno, "UTF-8")
                        )
                    )
                    zcRelatedParams.add(BasicNameValuePair("fieldname", zcFieldToSubmit.fieldName))
                } catch (e: UnsupportedEncodingException) {
                }

            }

            // The V2 wrapper also supplies request headers, which are applied after the built-in
            // headers in postFileHttpUrlConnection.
            val newFileUploadURLWrapperV2 =
                FormAPI.V2.fileUploadURL(
                    baseForm.appOwner, baseForm
                        .appLinkName, formLinkName, fieldName,
                    baseForm.formType, zcRelatedParams, baseForm.zcApp
                )

            val newFileUploadURL = newFileUploadURLWrapperV2.url

            val stringBuffer = StringBuffer(newFileUploadURL)

            val nvPairList = newFileUploadURLWrapperV2.nvPair

            if (!newFileUploadURL.endsWith("?")) {
                stringBuffer.append("?")
            }

            if (nvPairList != null) {
                val nvPairListSize = nvPairList.size
                for (i in 0 until nvPairListSize) {
                    val basicNameValuePair = nvPairList[i]
                    stringBuffer.append(basicNameValuePair.name)
                    stringBuffer.append("=")
                    stringBuffer.append(basicNameValuePair.value)

                    if (i != nvPairList.size - 1) {
                        stringBuffer.append("&")
                    }
                }
            }

            val url = stringBuffer.toString()

            val headerParam = newFileUploadURLWrapperV2.headers

            val response = postFileHttpUrlConnection(
                fileName!!, url,
                file, isFeedbackForm,
                baseForm.fileUploaderThreadPoolSize, headerParam
            )
            if (response != null)
                // The V2 reply goes through a separate parser from the one V1 and bookings use.
                JSONParserNew.parseAndSetFileUploadResponseV2(response, zcRecordValue)
        }

        /**
         * Bookings upload. The URL builder takes the subform's link name for subform fields and
         * always the submitted field's own name. Lookup parameters come from the bookings-specific
         * helper, and the reply uses the V1 parser.
         */
        @Throws(ZCException::class)
        fun postFileBookings(
            baseForm: ZCForm, zcFieldToSubmit: ZCField, file: InputStream?,
            zcRecordValue: ZCRecordValue, viewLinkName: String?
        ) {
            var fileName = zcRecordValue.fileName

            val subformField = zcFieldToSubmit.isSubformField
            val formLinkName = baseForm.componentLinkName
            var fieldName = zcFieldToSubmit.fieldName

            val currentTime = SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH).format(Date())
            if (zcFieldToSubmit.type === ZCFieldType.AUDIO && (fileName == null || fileName == "")) {
                fileName = """${zcFieldToSubmit.fieldName} $currentTime.mp3"""
            } else if (zcFieldToSubmit.type === ZCFieldType.SIGNATURE) {
                fileName = """${zcFieldToSubmit.fieldName}.png"""
            } else if (fileName == null || fileName == "") {
                fileName = """${zcFieldToSubmit.fieldName} $currentTime.jpg"""
            }

            val subFormName = if (subformField) {
                var subformLinkName = zcFieldToSubmit.baseForm!!.componentLinkName
                fieldName = zcFieldToSubmit.baseForm!!.baseSubFormField!!.fieldName
                subformLinkName
            } else formLinkName
            val zcRelatedParams = ArrayList<BasicNameValuePair>()
            if (baseForm.baseLookupField != null) {
                zcRelatedParams.addAll(ZOHOCreatorFormUtil.getRelatedParamsForBookingsForm(baseForm, baseForm.baseLookupField))
            }

            if (zcFieldToSubmit.type === ZCFieldType.IMAGE &&
                zcFieldToSubmit.isAnnotate
            ) {
                isImageAnnotation = true
                var anno = zcRecordValue.annotateJson
                if (anno == null || anno.isEmpty()) {
                    anno = "{}"
                }
                try {
                    anno = URLEncoder.encode(anno, "UTF-8")
                    zcRelatedParams.add(BasicNameValuePair("annotatejson", anno))
                } catch (e: UnsupportedEncodingException) {
                }

            }

            val newFileUploadURLWrapper = FormAPI.V2.newFileUploadURLBookings(
                baseForm.appOwner,
                baseForm.appLinkName, subFormName, zcFieldToSubmit.fieldName, baseForm.formType,
                zcRelatedParams
            )

            val newFileUploadURL = newFileUploadURLWrapper.url

            val nvPairList = newFileUploadURLWrapper.nvPair

            val stringBuffer = StringBuffer(newFileUploadURL)

            if (!newFileUploadURL.endsWith("?")) {
                stringBuffer.append("?")
            }

            if (nvPairList != null) {
                val nvPairListSize = nvPairList.size
                for (i in 0 until nvPairListSize) {
                    val basicNameValuePair = nvPairList[i]
                    stringBuffer.append(basicNameValuePair.name)
                    stringBuffer.append("=")
                    stringBuffer.append(basicNameValuePair.value)

                    if (i != nvPairList.size - 1) {
                        stringBuffer.append("&")
                    }
                }
            }

            val url = stringBuffer.toString()

            val response = postFileHttpUrlConnection(
                fileName!!, url,
                file, baseForm.isFeedbackForm, baseForm.fileUploaderThreadPoolSize
            )
            if (response != null)
                parseAndSetFileUploadResponse(response, zcRecordValue)
        }

        /**
         * Turns the record value into bytes or a stream, then calls the stream overload exactly
         * once per branch.
         */
        @Throws(ZCException::class)
        fun postFile(baseForm: ZCForm, zcFieldToSubmit: ZCField, zcRecordValue: ZCRecordValue, viewLinkName: String?) {
            var file = zcRecordValue.fileValue
            val finalImage: ByteArray?
            val filePath = zcRecordValue.filePath
            var fin: ByteArrayInputStream? = null
            val imageValue = zcRecordValue.value
            // A value under /data/ with no file path is treated as a stored image, and its bytes
            // come from the record database helper. When that helper is unavailable, finalImage is
            // null and the fileValue path is used.
            if (imageValue.isNotEmpty() && imageValue.startsWith("/data/") && filePath.isEmpty()) {
                finalImage = ZOHOCreator.getRecordDBHelper()?.getImageBitmap(imageValue)
            } else {
                // Images other than imageType 1 that have a file path are replaced by the image
                // the form util produces from that path. The existing fileValue is kept if that
                // returns null.
                if (zcFieldToSubmit.type === ZCFieldType.IMAGE && zcFieldToSubmit
                        .imageType.toInt() != 1
                ) {
                    if (filePath.isNotEmpty()) {
                        val imgFile = ZOHOCreatorFormUtil.getFinalImageFromPath(filePath)
                        file = if (imgFile != null) imgFile else zcRecordValue.fileValue
                    }
                }
                finalImage = null
            }
            if (finalImage != null) {
                fin = ByteArrayInputStream(finalImage)
                postFile(baseForm, zcFieldToSubmit, fin, zcRecordValue, viewLinkName)
            } else if (file != null) {
                // Audio, video and non-image file uploads are expected to hold an InputStream in
                // fileValue. Images, signatures and file uploads flagged as images are expected to
                // hold a Bitmap. A mismatch fails the cast.
                if (zcFieldToSubmit.type !== ZCFieldType.IMAGE && zcFieldToSubmit
                        .type !== ZCFieldType.SIGNATURE && (
                            zcFieldToSubmit.type !== ZCFieldType.FILE_UPLOAD ||
                                    !zcRecordValue.isFileUploadImageType)
                ) {
                    postFile(
                        baseForm, zcFieldToSubmit,
                        file as InputStream, zcRecordValue, viewLinkName
                    )
                } else {
                    val bos = ByteArrayOutputStream()
                    try {
                        // Signatures are compressed as lossless PNG at quality 100. Every other
                        // bitmap is compressed as JPEG at quality 80.
                        if (zcFieldToSubmit.type === ZCFieldType.SIGNATURE) {
                            val signatureFile = file as Bitmap
                            signatureFile.compress(Bitmap.CompressFormat.PNG, 100, bos)
                            fin = ByteArrayInputStream(bos.toByteArray())
                        } else {
                            val bitmap = file as Bitmap
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos)

                            var imageBytes = bos.toByteArray()

                            // When the original file path is known, its EXIF fields, minus the
                            // orientation tag, are written losslessly into the freshly compressed
                            // JPEG bytes. Any failure keeps the plain compressed bytes, including
                            // a non-JPEG original failing the JpegImageMetadata cast.
                            val orgFilePath = zcRecordValue.orgFilePath
                            if (orgFilePath != null && !orgFilePath.isEmpty()) {
                                try {
                                    val imageFile = File(orgFilePath)
                                    val metadata = Imaging.getMetadata(imageFile)
                                    if (metadata != null) {
                                        val jpegMetadata = metadata as JpegImageMetadata
                                        val exif = jpegMetadata.exif
                                        if (exif != null) {
                                            val outputSet = exif.outputSet
                                            if (outputSet != null) {
                                                outputSet.removeField(TiffTagConstants.TIFF_TAG_ORIENTATION)
                                                bos.flush()
                                                bos.close()
                                                val os = ByteArrayOutputStream()
                                                ExifRewriter()
                                                    .updateExifMetadataLossless(
                                                        imageBytes,
                                                        os,
                                                        outputSet
                                                    )
                                                imageBytes = os.toByteArray()
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                            fin = ByteArrayInputStream(imageBytes)
                        }
                        bos.flush()
                        bos.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                    postFile(baseForm, zcFieldToSubmit, fin, zcRecordValue, viewLinkName)
                }
            } else {
                // With neither stored bytes nor a file, the stream overload is called with a null
                // stream.
                postFile(baseForm, zcFieldToSubmit, fin, zcRecordValue, viewLinkName)
            }
        }

        /**
         * Sends one multipart part named "file" and returns the whole response body as one string,
         * with line breaks removed. The stream passed in is closed in finally whatever the
         * outcome, so callers must not reuse it.
         */
        @Throws(ZCException::class)
        private fun postFileHttpUrlConnection(
            fileName: String, serverUrl: String?, fileInputStream: InputStream?, isFeedbackForm: Boolean,
            fileUploaderThreadPoolCount: Int, headerParam: Map<String, String>? = null
        ): String {
            val startTime = System.currentTimeMillis()

            val lineEnd = "\r\n"
            val twoHyphens = "--"
            val boundary = "*****"
            var bytesRead: Int
            var bytesAvailable: Int
            var bufferSize: Int
            var isr: InputStreamReader
            // Data is read in chunks of at most 3 KB.
            val maxBufferSize = 3 * 1024

            var connection: HttpURLConnection? = null
            var reader: BufferedReader
            var dos: DataOutputStream? = null
            var inputStream: InputStream?

            try {
                // The default hostname verifier is process-wide, so this replaces it for every
                // later HttpsURLConnection with one that delegates to the verifier captured at
                // class load. It applies for portal sessions or EU-domain URLs. Short-circuiting
                // means serverUrl!! is only checked here when there is no portal ID.
                if (ZOHOCreator.getPortalID() != 0L || serverUrl!!.contains(".zoho.eu")) {
                    HttpsURLConnection.setDefaultHostnameVerifier { hostname, session ->
                        platformHostnameVerifier.verify(hostname, session)
                    }
                }
                ZOHOCreator.setCustomSocketFactoryIfRequired()
                val httpURL = URL(serverUrl!!)
                connection = httpURL.openConnection() as HttpURLConnection
                connection.doInput = true // Allow Inputs
                connection.doOutput = true // Allow Outputs
                connection.useCaches = false // Don't use a Cached Copy
                connection.requestMethod = "POST"
                connection.setRequestProperty("User-Agent", ZOHOCreator.userAgentString)
                connection.setRequestProperty("Connection", "Keep-Alive")
                connection.setRequestProperty("ENCTYPE", "multipart/form-data")
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")

                val buildConfiguration = ZOHOCreator.getBuildConfiguration()
                if (null != buildConfiguration) {
                    connection.setRequestProperty("AGENT-TYPE", buildConfiguration.agentType)
                }

                // Without OAuth, an Authorization header is set only for portal users on
                // non-feedback forms. With OAuth, non-feedback forms require an access token. A
                // missing token throws NullPointerException, which matches no catch below, so it
                // escapes unwrapped after finally closes the stream and disconnects.
                if (!ZOHOCreator.oAuthImplementationEnabled) {
                    if (ZOHOCreator.getPortalID() != 0L && ZOHOCreator.getZohoUser(true) != null &&
                        !isFeedbackForm
                    ) {
                        connection.setRequestProperty("Authorization", ZOHOCreator.getZohoUser(true)?.authToken)
                    }
                } else {
                    if (!isFeedbackForm) {
                        val accessToken = ZOHOCreator.getZCOAuthHelper()?.accessToken
                        if (accessToken != null) {
                            connection.setRequestProperty("Authorization", "Zoho-oauthtoken $accessToken")
                        } else {
                            throw NullPointerException()
                        }
                    }
                }

                // The extra headers are set last, so one with the same key replaces any header set
                // above.
                if (headerParam != null) {
                    for (headerEntry in headerParam.entries) {
                        connection
                            .setRequestProperty(headerEntry.key, headerEntry.value)
                    }
                }

                // Body layout: "--*****", CRLF, the Content-Disposition line, a blank line, the
                // file bytes, CRLF, then "--*****--" and CRLF.
                dos = DataOutputStream(connection.outputStream)
                dos.writeBytes(twoHyphens + boundary + lineEnd)
                // The extension is kept and the name before it is cut so that the total is at most
                // 154 characters. For example, a 200-character base plus ".jpg" becomes its first
                // 150 characters plus ".jpg". A name with no dot, or whose only dot is at index 0,
                // has no extension kept and is cut to 154 characters.
                var fName = ""
                val lastDotIndex = fileName.lastIndexOf(".")
                if (lastDotIndex > 0) {
                    fName = fileName.substring(lastDotIndex)
                }
                var len = fileName.length - fName.length
                if (len > 154 - fName.length) {
                    len = 154 - fName.length
                }
                var tempName = fileName.substring(0, len)
                tempName += fName
                val fileDataString = ("Content-Disposition: form-data; name=\"file\";filename=\""
                        + tempName + "\"" + lineEnd)
                dos.write(fileDataString.toByteArray())
                dos.writeBytes(lineEnd)

                // The chunk size follows available(). When available() reports 0, the read is made
                // with length 0 and returns 0, which ends the loop.
                bytesAvailable = fileInputStream!!.available()

                bufferSize = Math.min(bytesAvailable, maxBufferSize)
                val buffer = ByteArray(bufferSize)

                bytesRead = fileInputStream.read(buffer, 0, bufferSize)
                while (bytesRead > 0) {
                    // OutOfMemoryError while writing becomes an IOException and is reported as a
                    // network error. Any other write or read failure just stops the copy, and the
                    // closing boundary is still written.
                    try {
                        dos.write(buffer, 0, bytesRead)
                    } catch (oome: OutOfMemoryError) {
                        oome.printStackTrace()
                        throw IOException(oome)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        break
                    }

                    try {
                        bytesAvailable = fileInputStream.available()
                        bufferSize = Math.min(bytesAvailable, maxBufferSize)
                        bytesRead = fileInputStream.read(buffer, 0, bufferSize)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        break
                    }
                }

                dos.writeBytes(lineEnd)
                dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd)

                // Reading the response code completes the request. A non-200 reply is read from
                // the error stream, falling back to the normal input stream when there is no error
                // stream.
                if (connection.responseCode == HttpsURLConnection.HTTP_OK) {
                    inputStream = connection.inputStream
                } else {
                    inputStream = connection.errorStream ?: connection.inputStream
                }

                dos.flush()

                isr = InputStreamReader(inputStream, "UTF-8")
                reader = BufferedReader(isr)
                val responseBuilder = StringBuilder()
                try {
                    var newLine = reader.readLine()
                    while (newLine != null) {
                        responseBuilder.append(newLine)
                        newLine = reader.readLine()
                    }
                } finally {
                    reader.close()
                }
                dos.close()
                inputStream.close()
                return responseBuilder.toString()
            } catch (unknownHostException: UnknownHostException) {
                unknownHostException.printStackTrace()
                val msg = ZOHOCreator.getResourceString().getString("no_network_connection")
                throw ZCException(msg, 1)
            } catch (e: ConnectException) {
                e.printStackTrace()
                val msg = ZOHOCreator.getResourceString().getString("no_network_connection")
                throw ZCException(msg, 1)
            } catch (e: IOException) {
                e.printStackTrace()
                // Builds a diagnostic string for the analytics report from elapsed milliseconds,
                // EU domain, portal use, the annotation flag, the active thread count and the
                // form's uploader pool size. The caller only sees the generic network-error
                // ZCException.
                var duration = (System.currentTimeMillis() - startTime).toString() + ""
                duration = "Duration :$duration"

                var isEUDomain = false
                if (serverUrl != null) {
                    isEUDomain = serverUrl.contains(".zoho.eu/")
                }
                duration += "\nisEUDomain :" + isEUDomain

                var isCustomerPortal = false
                if (ZOHOCreator.getPortalID() != 0L) {
                    isCustomerPortal = true
                }
                duration += " \nisCustomerPortal :" + isCustomerPortal

                duration += "\nisImageAnnotation :" + isImageAnnotation
                val activeCount = Thread.activeCount()
                duration += "\nactiveThreadCount :" + activeCount
                duration += "\nfileUploaderThreadPoolCount" + fileUploaderThreadPoolCount
                if (e.message != null) {
                    ZCAPI.writeLogMessage("Post file", e.message!!)
                }
                ZOHOCreator.getMobileInterface()?.addJAnalyticsNonFatelException("Post file exception$duration", e)
                throw ZCException(ZOHOCreator.getResourceString().getString("network_error"), 1)
            } catch (e: ZCException) {
                e.printStackTrace()
                throw e
            } finally {
                try {
                    fileInputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                try {
                    dos?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                connection?.disconnect()
            }
        }

        /**
         * Uploads the file for a field that an action has triggered. Inside a subform it searches
         * the current row, where subFormEntryPosition is one-based and hence the -1. It uploads
         * the first value whose field name matches, using the subform field's parent form, and
         * does nothing if there is no match. Outside a subform the field's own record value must
         * be non-null.
         */
        @Throws(ZCException::class)
        fun uploadFileForFieldAction(field: ZCField) {
            val baseForm = field.baseForm!!
            if (baseForm.baseSubFormField != null) {
                val eachRowHashMap = baseForm.baseSubFormField!!
                    .getSubFormEntry(baseForm.baseSubFormField!!.subFormEntryPosition - 1)
                val epmltyZCRecordValueIterator = eachRowHashMap.values.iterator()
                while (epmltyZCRecordValueIterator.hasNext()) {
                    val recordValue = epmltyZCRecordValueIterator.next()
                    if (recordValue.field.fieldName == field.fieldName) {
                        doFileUpload(recordValue, baseForm.baseSubFormField!!.baseForm)
                        break
                    }
                }
            } else {
                val recordValue = field.recordValue
                doFileUpload(recordValue!!, baseForm)
            }

        }
    }

    /**
     * The view link name is taken from the add view first, then the bulk-edit view, then the edit
     * view. It stays null when the form has none of these.
     */
    @Throws(ZCException::class)
    private fun upload() {
        var viewLinkName: String? = null
        if (zcForm.viewForAdd != null) {
            viewLinkName = zcForm.viewForAdd!!.componentLinkName
        } else if (zcForm.viewForBulkEdit != null || zcForm.viewForEdit != null) {
            if (zcForm.viewForBulkEdit != null) {
                viewLinkName = zcForm.viewForBulkEdit!!.componentLinkName
            } else if (zcForm.viewForEdit != null) {
                viewLinkName = zcForm.viewForEdit!!.componentLinkName
            }
        }
        postFile(zcForm, field, recordValue, viewLinkName)
        // Drops the audio or video file that doFileUpload reloaded from filePath, so only the path
        // stays on the record after posting.
        if ((field.type === ZCFieldType.AUDIO || field.type === ZCFieldType.VIDEO)
            && !recordValue.filePath.isEmpty()
        ) {
            recordValue.fileValue = null
        }
    }
}
