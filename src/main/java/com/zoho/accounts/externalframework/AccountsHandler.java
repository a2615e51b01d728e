package com.zoho.accounts.externalframework;

import android.content.Context;

import com.zoho.accounts.externalframework.networking.IAMResponse;
import com.zoho.accounts.externalframework.networking.NetworkingUtil;
import com.zoho.accounts.externalframework.prefsutil.NewSharedPref;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Hands out the access token: the stored one while it is good, else a new one that the refresh
 * token buys from the accounts service. Scope enhancement signs in again with the wider scopes.
 */
public class AccountsHandler {

    private static final String ACCOUNT_DATA = "com.zoho.accounts.data";
    /** A token this close to its expiry is refreshed first. */
    private static final long REFRESH_MARGIN_MILLIS = 60_000L;

    private static AccountsHandler instance;
    private final Context context;

    private AccountsHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AccountsHandler getInstance(Context context) {
        if (instance == null) {
            instance = new AccountsHandler(context);
        }
        return instance;
    }

    /** Must not run on the main thread when a refresh is needed: it waits for the answer. */
    public synchronized ZohoToken getAuthToken(boolean forceRefresh, boolean isScopeEnhanced) {
        NewSharedPref store = new NewSharedPref(context);
        String stored = store.getFromStoredPref(ACCOUNT_DATA);
        if (stored == null) {
            return new ZohoToken(null, 0, ZohoErrorCodes.no_user);
        }
        IAMOAuth2Token token = new IAMOAuth2Token(stored);
        if (!forceRefresh && token.getToken() != null && token.getMillisRemaining() > REFRESH_MARGIN_MILLIS) {
            return new ZohoToken(token.getToken(), token.getMillisRemaining());
        }
        ZohoSDK sdk = ZohoSDK.getInstance(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("client_id", sdk.getClientID());
        params.put("client_secret", sdk.getClientSecret());
        params.put("refresh_token", token.getRefreshToken());
        params.put("grant_type", "refresh_token");
        IAMResponse response = NetworkingUtil.getInstance(context).post(URLUtil.getIAMOAuthTokenURL(context), params, null);
        if (response == null) {
            return new ZohoToken(null, 0, ZohoErrorCodes.NETWORK_ERROR);
        }
        JSONObject answer = response.getJsonResponse();
        if (!answer.has("access_token")) {
            return new ZohoToken(null, 0, Util.getErrorCode(answer.optString("error", null)));
        }
        try {
            JSONObject updated = new JSONObject(stored);
            updated.put("access_token", answer.getString("access_token"));
            updated.put("expires_in", Util.getExpiresIn(answer));
            store.setIntoStoredPref(ACCOUNT_DATA, updated.toString());
            IAMOAuth2Token refreshed = new IAMOAuth2Token(updated.toString());
            return new ZohoToken(refreshed.getToken(), refreshed.getMillisRemaining());
        } catch (JSONException e) {
            return new ZohoToken(null, 0, ZohoErrorCodes.invalid_json_response);
        }
    }

    /** The same on a background thread, told to the callback. */
    public void getAuthToken(final ZohoTokenCallback callback, final boolean scopeModified, final boolean isScopeEnhanced) {
        new Thread() {
            @Override
            public void run() {
                ZohoToken token = getAuthToken(scopeModified, isScopeEnhanced);
                if (callback == null) {
                    return;
                }
                if (token.getToken() != null) {
                    callback.onTokenFetchComplete(token);
                } else {
                    callback.onTokenFetchFailed(token.getStatus());
                }
            }
        }.start();
    }

    /** Asks the user again, with the wider scopes; the redirect brings a new code. */
    public void enhanceScope(Context activityContext, int requestCode, String scope, ZohoTokenCallback callback) {
        ZohoSDK sdk = ZohoSDK.getInstance(context);
        sdk.setScopes(scope);
        sdk.presentLoginScreen(activityContext, callback, null);
    }
}
