/*
 * Builds a Volley form request to the accounts service whose answer is an IAMResponse. The
 * constructor keeps the body and header maps, Volley reads them through getParams and getHeaders
 * when it sends, and parseNetworkResponse wraps the raw bytes and headers. Subclasses decide how
 * the parsed answer is delivered.
 */
package com.zoho.accounts.externalframework.networking;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * A form request to the accounts service whose answer is an IAMResponse.
 */
abstract class IAMRequest extends Request<IAMResponse> {

    private final Map<String, String> bodyParams;
    private final Map<String, String> headerParams;

    IAMRequest(int method, String url, Map<String, String> bodyParams, Map<String, String> headerParams,
               Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.bodyParams = bodyParams;
        this.headerParams = headerParams;
    }

    @Override
    protected Map<String, String> getParams() {
        return bodyParams;
    }

    @Override
    public Map<String, String> getHeaders() {
        // An empty map takes the place of absent headers, so Volley never receives null here.
        return headerParams != null ? headerParams : new HashMap<String, String>();
    }

    @Override
    protected Response<IAMResponse> parseNetworkResponse(NetworkResponse response) {
        // Neither the status nor the body is checked here; each response that reaches parsing
        // becomes a success, with cache data taken from its headers.
        return Response.success(new IAMResponse(response.data, response.headers), HttpHeaderParser.parseCacheHeaders(response));
    }
}
