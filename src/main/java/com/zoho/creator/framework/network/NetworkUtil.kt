package com.zoho.creator.framework.network

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.network.ssl.ZCCertificateException
import com.zoho.creator.framework.utils.BasicNameValuePair
import com.zoho.creator.framework.utils.DownloadStreamCallback
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.ZCAPI
import com.zoho.creator.framework.utils.ZOHOCreator

import org.json.JSONException
import org.json.JSONObject
import org.w3c.dom.Document

import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import javax.net.ssl.SSLException
import javax.xml.parsers.DocumentBuilderFactory

import kotlin.jvm.internal.Ref

/**
 * Sends the app's requests to the server over HttpURLConnection. Each request carries the user's
 * OAuth token (or a portal user's token), the app's user agent and agent type, and the URL pair's
 * own headers (ZCURLNew.getDefaultHeaders: environment, demo user), which come last and so win.
 *
 * Answers of the /api/v2 API are JSON with a "code"; 3000 is success. An answer becomes a
 * ZCException when the HTTP status is 400 or more, or when its code is one of the form errors
 * 2892 (type 8) and 2893 (type 7) or the file-preview code 4010 (type 9); any other error answer
 * is type 5 (ZCException turns 5, 7 and 8 into 6 once components have been opened). Other codes
 * of a successful status (3001 partial success, 3520 no applications, 5020 payment, 6050 no
 * authorisations) are left to the parsers. No network is type 1, an empty answer type 2, an
 * untrusted certificate type 15.
 */
object NetworkUtil {

    private const val BOUNDARY = "*****"

    @JvmStatic
    @Throws(ZCException::class)
    fun postURLUsingGETMethod(urlPair: URLPair, apiName: String): String {
        return postUrlHttpMethod(urlPair, apiName, "GET", null, true).response
    }

    @JvmStatic
    @JvmOverloads
    @Throws(ZCException::class)
    fun postURLUsingPostMethod(urlPair: URLPair, apiName: String, body: String?, isFeedback: Boolean = false): String {
        return execute(urlPair, apiName, "POST", body, true, !isFeedback).response
    }

    @JvmStatic
    @Throws(ZCException::class)
    fun postURLUsingPatchMethod(urlPair: URLPair, apiName: String, body: String?): String {
        return postUrlHttpMethod(urlPair, apiName, "PATCH", body, true).response
    }

    @JvmStatic
    @Throws(ZCException::class)
    fun postURLUsingDeleteMethod(urlPair: URLPair, apiName: String, body: String?): String {
        return postUrlHttpMethod(urlPair, apiName, "DELETE", body, true).response
    }

    /**
     * Any method with an optional JSON body. With checkForErrors false the answer comes back as
     * it is, whatever its status (a JS widget shows the status itself).
     */
    @JvmStatic
    @Throws(ZCException::class)
    fun postUrlHttpMethod(urlPair: URLPair, apiName: String, method: String, body: String?, checkForErrors: Boolean): PostURLResponse {
        return execute(urlPair, apiName, method, body, checkForErrors, true)
    }

    /** Posts the pairs as a form; the V1 API's way. */
    @JvmStatic
    @JvmOverloads
    @Throws(ZCException::class)
    fun postURL(url: String, nvPair: List<BasicNameValuePair>?, headers: Map<String, String>? = null): String {
        val connection = open(url, headers, "POST", true)
        val response = Ref.ObjectRef<StringBuilder>()
        response.element = StringBuilder()
        try {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.doOutput = true
            connection.outputStream.use { it.write(formBody(nvPair).toByteArray()) }
            bodyStream(connection)?.bufferedReader()?.forEachLine(PostUrlResponseRefAppender(response))
        } catch (e: IOException) {
            throw wrap(e, url, "Post URL")
        } finally {
            connection.disconnect()
        }
        return response.element.toString()
    }

    /** Posts the pairs as a form and reads the answer as an XML document. */
    @JvmStatic
    @Throws(ZCException::class)
    fun postURLXML(url: String, nvPair: List<BasicNameValuePair>?): Document? {
        val response = postURL(url, nvPair)
        if (response.isEmpty()) {
            return null
        }
        return try {
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(response.byteInputStream())
        } catch (e: Exception) {
            throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 2, e.message)
        }
    }

    /**
     * Sends the stream as the part "file" of a multipart/form-data POST; the URL pair's
     * parameters go in the query string. The answer is not checked (the callers read it).
     */
    @JvmStatic
    @Throws(ZCException::class)
    fun uploadFile(urlPair: URLPair, inputStream: InputStream, fileName: String?): PostURLResponse {
        val url = urlPair.toURLString()
        val connection = open(url, urlPair.headers, "POST", true)
        val response = StringBuilder()
        try {
            connection.doOutput = true
            connection.useCaches = false
            connection.setRequestProperty("Connection", "Keep-Alive")
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=$BOUNDARY")
            DataOutputStream(connection.outputStream).use { out ->
                out.writeBytes("--$BOUNDARY\r\n")
                out.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"${fileName ?: "file"}\"\r\n\r\n")
                inputStream.copyTo(out)
                out.writeBytes("\r\n--$BOUNDARY--\r\n")
                out.flush()
            }
            bodyStream(connection)?.bufferedReader()?.forEachLine(UploadFileResponseAppender(response))
            return PostURLResponse(response.toString(), connection.responseCode, connection.headerFields)
        } catch (e: IOException) {
            throw wrap(e, url, urlPair.zcApi?.apiName ?: "File upload")
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Writes the answer's bytes into outputStream and closes it (a Base64 stream then writes its
     * last bytes), then tells the callback. For an error status nothing is written and the error
     * body is the response.
     */
    @JvmStatic
    @Throws(ZCException::class)
    fun downloadFile(urlPair: URLPair, outputStream: OutputStream, callback: DownloadStreamCallback?): PostURLResponse {
        val url = urlPair.toURLString()
        val connection = open(url, urlPair.headers, "GET", true)
        try {
            val statusCode = connection.responseCode
            if (statusCode >= 400) {
                val errorBuffer = StringBuilder()
                connection.errorStream?.bufferedReader()?.forEachLine(DownloadFileErrorAppender(errorBuffer))
                return PostURLResponse(errorBuffer.toString(), statusCode, connection.headerFields)
            }
            outputStream.use { out -> connection.inputStream.use { it.copyTo(out) } }
            callback?.onDownloadCompleted()
            return PostURLResponse("", statusCode, connection.headerFields)
        } catch (e: IOException) {
            throw wrap(e, url, urlPair.zcApi?.apiName ?: "File download")
        } finally {
            connection.disconnect()
        }
    }

    private fun execute(urlPair: URLPair, apiName: String, method: String, body: String?, checkForErrors: Boolean, withAuth: Boolean): PostURLResponse {
        val url = urlPair.toURLString()
        val connection = open(url, urlPair.headers, method, withAuth)
        val response = StringBuilder()
        val statusCode: Int
        try {
            if (body != null) {
                connection.setRequestProperty("Content-Type", "application/json")
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            statusCode = connection.responseCode
            bodyStream(connection)?.bufferedReader()?.forEachLine(PostUrlHttpMethodResponseAppender(response))
        } catch (e: IOException) {
            throw wrap(e, url, apiName)
        } finally {
            connection.disconnect()
        }
        val answer = PostURLResponse(response.toString(), statusCode)
        if (checkForErrors) {
            checkAnswer(answer, apiName, urlPair.zcApi)
        }
        return answer
    }

    /** Throws the ZCException that an error answer stands for (see the class comment). */
    private fun checkAnswer(answer: PostURLResponse, apiName: String, zcApi: ZCAPI?) {
        val errorText = ZOHOCreator.resourceString.getString("an_error_has_occured")
        val body = answer.response
        if (body.isEmpty()) {
            val type = if (answer.statusCode >= 400) 5 else 2
            throw ZCException(errorText, type, answer.statusCode, "$apiName: empty answer, HTTP ${answer.statusCode}")
                .setApiDetails(apiName, zcApi)
        }
        val json = try {
            JSONObject(body)
        } catch (e: JSONException) {
            null
        }
        val code = json?.optInt("code", -1) ?: -1
        if (code == 3000) {
            return
        }
        val type = when (code) {
            2893 -> 7
            2892 -> 8
            4010 -> 9
            else -> if (answer.statusCode >= 400) 5 else return
        }
        val message = json?.let { messageOf(it) }?.takeIf { it.isNotEmpty() } ?: errorText
        throw ZCException(message, type, code, "$apiName: code $code, HTTP ${answer.statusCode}: $body")
            .setApiDetails(apiName, zcApi)
    }

    /** The answer's "message", or the first entry of its "error" list. */
    private fun messageOf(json: JSONObject): String? {
        val message = json.optString("message", "")
        if (message.isNotEmpty()) {
            return message
        }
        val error = json.opt("error")
        return when (error) {
            is String -> error
            is org.json.JSONArray -> if (error.length() > 0) error.optString(0) else null
            else -> null
        }
    }

    private fun open(url: String, headers: Map<String, String>?, method: String, withAuth: Boolean): HttpURLConnection {
        // As FileUploader does: HTTPS goes through the factory that can ask the user to trust a
        // server's certificate (ZCCertificateException, type 15).
        ZOHOCreator.setCustomSocketFactoryIfRequired()
        val connection = try {
            URL(url).openConnection() as HttpURLConnection
        } catch (e: IOException) {
            throw wrap(e, url, method)
        }
        try {
            connection.requestMethod = method
        } catch (e: java.net.ProtocolException) {
            // HttpURLConnection knows no PATCH: it is sent as a POST that names the method.
            connection.requestMethod = "POST"
            connection.setRequestProperty("X-HTTP-Method-Override", method)
        }
        connection.connectTimeout = 30000
        connection.readTimeout = 60000
        if (withAuth) {
            val authHelper = ZOHOCreator.getZCOAuthHelper()
            if (ZOHOCreator.getOAuthImplementationEnabled() && authHelper != null && authHelper.isUserSignedIn()) {
                connection.setRequestProperty("Authorization", "Zoho-oauthtoken " + authHelper.accessToken)
            } else if (ZOHOCreator.getPortalID() != 0L) {
                ZOHOCreator.getCurrentUser()?.authToken?.let { connection.setRequestProperty("Authorization", it) }
            }
        }
        connection.setRequestProperty("AGENT-TYPE", ZOHOCreator.getBuildConfiguration().agentType)
        headers?.forEach { (name, value) -> connection.setRequestProperty(name, value) }
        return connection
    }

    /** The body of the answer: the error stream for an error status. */
    private fun bodyStream(connection: HttpURLConnection): InputStream? =
        if (connection.responseCode >= 400) connection.errorStream else connection.inputStream

    private fun formBody(nvPair: List<BasicNameValuePair>?): String {
        return nvPair.orEmpty().joinToString("&") {
            URLEncoder.encode(it.name, "UTF-8") + "=" + URLEncoder.encode(it.value ?: "", "UTF-8")
        }
    }

    /**
     * A certificate that the device does not trust becomes type 15, which lets the caller ask the
     * user; any other failure to reach the server is type 1.
     */
    private fun wrap(e: IOException, url: String, apiName: String): ZCException {
        var cause: Throwable? = e
        while (cause != null && cause !is ZCCertificateException) {
            cause = cause.cause
        }
        if (cause != null) {
            return ZCException(e.message ?: url, 15, "$apiName: $url").also { it.initCause(e) }
        }
        return ZCException(ZOHOCreator.resourceString.getString("no_network_connection"), 1, "$apiName: $url: ${e.message}")
    }
}
