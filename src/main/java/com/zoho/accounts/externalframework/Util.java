package com.zoho.accounts.externalframework;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Small helpers of the SDK.
 */
public final class Util {

    /** URL-encodes a value; null stays null. */
    public static String encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** The error code that the accounts service named, or general_error for one it does not know. */
    public static ZohoErrorCodes getErrorCode(String error) {
        if (error != null) {
            for (ZohoErrorCodes code : ZohoErrorCodes.values()) {
                if (code.name().equals(error)) {
                    return code;
                }
            }
        }
        return ZohoErrorCodes.general_error;
    }

    /** When the token expires, in milliseconds since the epoch, from its "expires_in" seconds. */
    public static long getExpiresIn(JSONObject tokenResponse) throws JSONException {
        return System.currentTimeMillis() + tokenResponse.getLong("expires_in") * 1000L;
    }

    public static int getStringID(String name, Context context) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
