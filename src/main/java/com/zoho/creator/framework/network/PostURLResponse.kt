package com.zoho.creator.framework.network

/**
 * One answer of the server as NetworkUtil read it: the body (or, for an error, the error body),
 * the HTTP status, and the answer's headers when the caller needs them.
 */
class PostURLResponse(var response: String, val statusCode: Int, val headers: Map<String, List<String>>? = null)
