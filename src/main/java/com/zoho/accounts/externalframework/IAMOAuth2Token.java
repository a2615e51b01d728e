package com.zoho.accounts.externalframework;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored token answer: the access token, the refresh token, and when the access token
 * expires ("expires_in" holds that time in milliseconds since the epoch once stored).
 */
public class IAMOAuth2Token {

    private String token;
    private String refreshToken;
    private long expiresAt;

    public IAMOAuth2Token(String storedJson) {
        if (storedJson == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(storedJson);
            token = json.optString("access_token", null);
            refreshToken = json.optString("refresh_token", null);
            expiresAt = json.optLong("expires_in", 0L);
        } catch (JSONException e) {
            Log.e("Invalid stored token: " + e.getMessage());
        }
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /** How long the access token is still good for; 0 or less once it has expired. */
    public long getMillisRemaining() {
        return expiresAt - System.currentTimeMillis();
    }
}
