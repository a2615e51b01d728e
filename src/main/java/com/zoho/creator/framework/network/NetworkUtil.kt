package com.zoho.creator.framework.network

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.network.ssl.ZCCertificateException
import com.zoho.creator.framework.utils.BasicNameValuePair
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.ZOHOCreator

import org.w3c.dom.Document

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import javax.net.ssl.SSLException
import javax.xml.parsers.DocumentBuilderFactory

import kotlin.jvm.internal.Ref

/**
 * Sends the app's requests to the server over HttpURLConnection. Each request carries the user's
 * OAuth token, the app's user agent and the URL pair's own headers, and gives back the body.
 */
object NetworkUtil {

    @JvmStatic
    @Throws(ZCException::class)
    fun postURLUsingGETMethod(urlPair: URLPair, apiName: String): String {
        return postUrlHttpMethod(urlPair.toURLString(), urlPair.headers, apiName, "GET", null)
    }

    @JvmStatic
    @Throws(ZCException::class)
    fun postURLUsingPostMethod(urlPair: URLPair, apiName: String, body: String?): String {
        return postUrlHttpMethod(urlPair.toURLString(), urlPair.headers, apiName, "POST", body)
    }

    /** Posts the pairs as a form; the V1 API's way. */
    @JvmStatic
    @Throws(ZCException::class)
    fun postURL(url: String, nvPair: List<BasicNameValuePair>?): String {
        val connection = open(url, null, "POST")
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

    private fun postUrlHttpMethod(url: String, headers: Map<String, String>?, apiName: String, method: String, body: String?): String {
        val connection = open(url, headers, method)
        val response = StringBuilder()
        try {
            if (body != null) {
                connection.setRequestProperty("Content-Type", "application/json")
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            bodyStream(connection)?.bufferedReader()?.forEachLine(PostUrlHttpMethodResponseAppender(response))
            if (response.isEmpty() && connection.responseCode >= 400) {
                throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5,
                    connection.responseCode, "$apiName: HTTP ${connection.responseCode}")
            }
        } catch (e: IOException) {
            throw wrap(e, url, apiName)
        } finally {
            connection.disconnect()
        }
        return response.toString()
    }

    private fun open(url: String, headers: Map<String, String>?, method: String): HttpURLConnection {
        val connection = try {
            URL(url).openConnection() as HttpURLConnection
        } catch (e: IOException) {
            throw wrap(e, url, method)
        }
        connection.requestMethod = method
        connection.connectTimeout = 30000
        connection.readTimeout = 60000
        val authHelper = ZOHOCreator.getZCOAuthHelper()
        if (ZOHOCreator.getOAuthImplementationEnabled() && authHelper != null && authHelper.isUserSignedIn()) {
            connection.setRequestProperty("Authorization", "Zoho-oauthtoken " + authHelper.accessToken)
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
        if (cause != null || e is SSLException) {
            return ZCException(e.message ?: url, 15, "$apiName: $url").also { it.initCause(e) }
        }
        return ZCException(ZOHOCreator.resourceString.getString("no_network_connection"), 1, "$apiName: $url: ${e.message}")
    }
}
