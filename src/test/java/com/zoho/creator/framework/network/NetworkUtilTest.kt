/*
 * Calls NetworkUtil.postURLUsingGETMethod against a loopback HttpServer whose paths each answer
 * one fixed status and body. For each path it checks either the returned body or the ZCException's
 * type and message. typeOfFailure makes the call and returns the exception, failing the test if
 * none is thrown. OAuth is switched off in setUp, so requests go out without a token.
 */
package com.zoho.creator.framework.network

import org.robolectric.RuntimeEnvironment

import com.sun.net.httpserver.HttpServer
import com.zoho.creator.framework.TestBuildConfiguration
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.ZOHOCreator

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

import java.net.InetSocketAddress

/**
 * How NetworkUtil maps the server's answers to results and ZCExceptions, against a loopback
 * server that answers each path with a fixed status and body.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NetworkUtilTest {

    private lateinit var server: HttpServer
    private lateinit var baseUrl: String

    @Before
    fun setUp() {
        ZOHOCreator.init(RuntimeEnvironment.getApplication(), TestBuildConfiguration, null, null)
        ZOHOCreator.setOAuthImplementationEnabled(false)
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        answer("/ok", 200, """{"code":3000,"result":"fine"}""")
        answer("/servererror", 500, """{"code":2945,"message":"Record not found"}""")
        answer("/formerror", 200, """{"code":2893,"error":["Name is required"]}""")
        answer("/empty", 200, "")
        server.start()
        baseUrl = "http://127.0.0.1:" + server.address.port
    }

    @After
    fun tearDown() {
        server.stop(0)
    }

    private fun answer(path: String, status: Int, body: String) {
        server.createContext(path) { exchange ->
            val bytes = body.toByteArray()
            // A length of -1 tells HttpServer that no body follows, while 0 would mean a chunked
            // body. So the empty path answers with no content at all.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) {
                exchange.responseBody.use { it.write(bytes) }
            }
            exchange.close()
        }
    }

    private fun typeOfFailure(path: String): ZCException {
        try {
            NetworkUtil.postURLUsingGETMethod(URLPair(baseUrl + path, null, null), "Test")
        } catch (e: ZCException) {
            return e
        }
        // fail always throws, so the AssertionError is never reached; it only gives the function
        // the ending Kotlin requires for its return type.
        fail("no ZCException for $path")
        throw AssertionError()
    }

    @Test
    fun code3000IsReturnedAsTheBody() {
        val body = NetworkUtil.postURLUsingGETMethod(URLPair("$baseUrl/ok", null, null), "Test")
        // Status 200 with code 3000 returns the body unchanged.
        assertEquals("""{"code":3000,"result":"fine"}""", body)
    }

    @Test
    fun errorStatusBecomesType5WithTheServerMessage() {
        val e = typeOfFailure("/servererror")
        // A 500 status is expected to map to type 5, with the message taken from the body's
        // message field.
        assertEquals(5, e.type)
        assertEquals("Record not found", e.message)
    }

    @Test
    fun code2893BecomesType7() {
        val e = typeOfFailure("/formerror")
        // Status 200 with code 2893 still fails, as type 7, with the message taken from the first
        // entry of the error array.
        assertEquals(7, e.type)
        assertEquals("Name is required", e.message)
    }

    @Test
    fun emptyAnswerBecomesType2() {
        // An empty 200 answer has no code to read and is expected to map to type 2.
        assertEquals(2, typeOfFailure("/empty").type)
    }

    @Test
    fun unreachableServerBecomesType1() {
        // Stopping the server first makes the connection fail, which is expected to map to type 1.
        server.stop(0)
        assertEquals(1, typeOfFailure("/ok").type)
    }
}
