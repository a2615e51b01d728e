/*
 * Provides one lazily created instance that sends POST requests through a single static Volley
 * queue. The asynchronous post reports the outcome to listeners. The synchronous post waits on a
 * RequestFuture and returns the response directly.
 */
package com.zoho.accounts.externalframework.networking;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Sends requests through a shared Volley request queue.
 */

public class NetworkingUtil {

    private static NetworkingUtil networkingUtil;
    private static RequestQueue requestQueue;

    /**
     * The queue is created only when a context is given, and the instance made on the first call
     * is kept for every later call.
     */
    private NetworkingUtil(Context context) {
        if (context != null) {
            requestQueue = Volley.newRequestQueue(context);
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance and one queue.
     */
    public synchronized static NetworkingUtil getInstance(Context context) {
        if (networkingUtil == null) {
            networkingUtil = new NetworkingUtil(context);
        }
        return networkingUtil;
    }

    public void post(String url, Map<String, String> bodyParams, Map<String, String> headerParams, SuccessListener successListener, Response.ErrorListener errorListener) {
        // Returns at once; the result arrives later through successListener or errorListener.
        IAMAsyncRequest iamAsyncRequest = new IAMAsyncRequest(Request.Method.POST, url, bodyParams, headerParams, errorListener, successListener);
        requestQueue.add(iamAsyncRequest);
    }

    /**
     * Volley delivers results on the main thread, so this blocking form must be called from
     * another thread, as fetchOauthAndLogin does.
     */
    public IAMResponse post(String url,
                            Map<String, String> bodyParams,
                            Map<String, String> headerParams) {
        RequestFuture<IAMResponse> requestFuture = RequestFuture.newFuture();
        IAMSyncRequest iamSyncRequest = new IAMSyncRequest(Request.Method.POST, url, bodyParams, headerParams, requestFuture);
        requestQueue.add(iamSyncRequest);
        try {
            return requestFuture.get(3, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            // Restores the thread's interrupt flag so that callers further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        // Reached after an interruption, a failed request or a wait longer than three minutes, so
        // the caller gets null.
        return null;
    }

}
