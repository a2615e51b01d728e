/*
 * Sends a form request and hands its parsed answer to a Volley RequestFuture, so a thread blocked
 * in the future's get() receives it.
 */
package com.zoho.accounts.externalframework.networking;

import com.android.volley.toolbox.RequestFuture;

import java.util.Map;

/**
 * A form request whose answer a waiting thread takes from a future.
 */
class IAMSyncRequest extends IAMRequest {

    private final RequestFuture<IAMResponse> future;

    IAMSyncRequest(int method, String url, Map<String, String> bodyParams, Map<String, String> headerParams,
                   RequestFuture<IAMResponse> future) {
        super(method, url, bodyParams, headerParams, future);
        this.future = future;
        // Links the future to this request, so cancelling the future cancels the request.
        future.setRequest(this);
    }

    @Override
    protected void deliverResponse(IAMResponse response) {
        future.onResponse(response);
    }
}
