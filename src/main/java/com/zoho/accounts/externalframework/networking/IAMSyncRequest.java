package com.zoho.accounts.externalframework.networking;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;

import java.util.HashMap;
import java.util.Map;

/**
 * A form request whose answer a waiting thread takes from a future.
 */
class IAMSyncRequest extends Request<IAMResponse> {

    private final Map<String, String> bodyParams;
    private final Map<String, String> headerParams;
    private final RequestFuture<IAMResponse> future;

    IAMSyncRequest(int method, String url, Map<String, String> bodyParams, Map<String, String> headerParams,
                   RequestFuture<IAMResponse> future) {
        super(method, url, future);
        this.bodyParams = bodyParams;
        this.headerParams = headerParams;
        this.future = future;
        future.setRequest(this);
    }

    @Override
    protected Map<String, String> getParams() {
        return bodyParams;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headerParams != null ? headerParams : new HashMap<String, String>();
    }

    @Override
    protected Response<IAMResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(new IAMResponse(response.data, response.headers), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(IAMResponse response) {
        future.onResponse(response);
    }
}
