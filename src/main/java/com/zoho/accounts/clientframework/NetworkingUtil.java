package com.zoho.accounts.clientframework;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends the library's form posts to the accounts service, through the client that the app set
 * (IAMClientSDK.setNetworkClient) or else the library's own. Call it off the main thread.
 */
final class NetworkingUtil {

    private static NetworkingUtil instance;
    private OkHttpClient defaultClient;

    private NetworkingUtil() {
    }

    static synchronized NetworkingUtil getInstance() {
        if (instance == null) {
            instance = new NetworkingUtil();
        }
        return instance;
    }

    private synchronized OkHttpClient getClient() {
        OkHttpClient appClient = IAMClientSDKImpl.getHttpClient();
        if (appClient != null) {
            return appClient;
        }
        if (defaultClient == null) {
            defaultClient = new OkHttpClient();
        }
        return defaultClient;
    }

    /**
     * Posts the params (none when null) as a form, with the headers. The answer's JSON body is the
     * response whatever the status; success means a 2xx status with a JSON body. Otherwise the
     * error code is the one the body names, NETWORK_ERROR when the service could not be reached,
     * or invalid_json_response when the body is not JSON.
     */
    IAMNetworkResponse requestUrlConnection(String url, HashMap<String, String> params, HashMap<String, String> headers) {
        IAMNetworkResponse networkResponse = new IAMNetworkResponse();
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    form.add(param.getKey(), param.getValue());
                }
            }
        }
        Request.Builder request;
        try {
            request = new Request.Builder().url(url).post(form.build());
        } catch (IllegalArgumentException e) {
            networkResponse.setException(e);
            networkResponse.setIamErrorCodes(IAMErrorCodes.general_error);
            return networkResponse;
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        try (Response response = getClient().newCall(request.build()).execute()) {
            networkResponse.setHeaders(response.headers());
            ResponseBody body = response.body();
            JSONObject json = new JSONObject(body != null ? body.string() : "");
            networkResponse.setResponse(json);
            networkResponse.setSuccess(response.isSuccessful());
            if (!response.isSuccessful()) {
                networkResponse.setIamErrorCodes(Util.getErrorCode(json.optString("error", null)));
            }
        } catch (IOException e) {
            networkResponse.setException(e);
            networkResponse.setIamErrorCodes(IAMErrorCodes.NETWORK_ERROR);
        } catch (JSONException e) {
            networkResponse.setException(e);
            networkResponse.setIamErrorCodes(IAMErrorCodes.invalid_json_response);
        }
        return networkResponse;
    }
}
