package com.zoho.accounts.externalframework.networking;

import com.android.volley.Response;

import java.util.Map;

/**
 * A form request whose answer is handed to a listener on the main thread.
 */
class IAMAsyncRequest extends IAMRequest {

    private final SuccessListener successListener;

    IAMAsyncRequest(int method, String url, Map<String, String> bodyParams, Map<String, String> headerParams,
                    Response.ErrorListener errorListener, SuccessListener successListener) {
        super(method, url, bodyParams, headerParams, errorListener);
        this.successListener = successListener;
    }

    @Override
    protected void deliverResponse(IAMResponse response) {
        successListener.onSuccess(response);
    }
}
