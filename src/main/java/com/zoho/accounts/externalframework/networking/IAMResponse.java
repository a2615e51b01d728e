/*
 * Holds the raw body bytes and headers of a completed request. The constructor is package-private,
 * so only the networking classes create it.
 */
package com.zoho.accounts.externalframework.networking;

import com.zoho.accounts.externalframework.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the response data and headers of a request.
 */

public final class IAMResponse {

    private byte[] data;
    private Map<String, String> header;

    public String getStringResponse() {
        // Decodes the bytes with the platform default charset.
        return new String(data);
    }

    public JSONObject getJsonResponse() {
        // A body that is not valid JSON gives an empty object instead of an exception.
        // fetchOauthAndLogin then finds no tokens and reports general_error.
        try {
            return new JSONObject(getStringResponse());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.networkLog("Invalid json " + e.getMessage());
            return new JSONObject();
        }
    }

    public Map<String, String> getHeader() {
        return header;
    }

    IAMResponse(byte data[], Map<String, String> header) {
        this.data = data;
        this.header = header;
    }
}
