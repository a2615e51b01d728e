package com.zoho.accounts.clientframework;

import android.content.Context;

import com.zoho.accounts.clientframework.database.PortalUser;
import com.zoho.accounts.clientframework.database.TokenTable;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Hands out a portal user's access token: the stored one while it is good, else a new one that
 * the refresh token buys from the portal's accounts service with the portal's client. Scope
 * enhancement sends the user to the sign-in page again with the wider scopes.
 */
class AccountsHandler {

    /** A token this close to its expiry is refreshed first. */
    private static final long REFRESH_MARGIN_MILLIS = 60_000L;

    private static AccountsHandler instance;
    private final Context context;

    private AccountsHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    static synchronized AccountsHandler getInstance(Context context) {
        if (instance == null) {
            instance = new AccountsHandler(context);
        }
        return instance;
    }

    /** When a token that the service gives for expiresInSeconds expires, in milliseconds since the epoch. */
    Long calculateExpiry(long expiresInSeconds) {
        return System.currentTimeMillis() + expiresInSeconds * 1000L;
    }

    /** A new token for the portal user, whatever the stored one's expiry (its scopes have just changed). */
    void internalGetToken(String portalID, IAMTokenCallback callback) {
        getAuthToken(DBHelper.getInstance(context).getPortalUser(portalID), callback, true);
    }

    /**
     * Tells the callback the portal user's token; on a thread of its own when called on the main
     * thread, as a refresh waits for the accounts service.
     */
    void getAuthToken(final PortalUser portalUser, final IAMTokenCallback callback, final boolean forceRefresh) {
        if (Util.isMainThread()) {
            new Thread() {
                @Override
                public void run() {
                    tellToken(portalUser, callback, forceRefresh);
                }
            }.start();
        } else {
            tellToken(portalUser, callback, forceRefresh);
        }
    }

    private void tellToken(PortalUser portalUser, IAMTokenCallback callback, boolean forceRefresh) {
        Outcome outcome;
        synchronized (this) {
            outcome = fetchToken(portalUser, forceRefresh);
        }
        if (callback == null) {
            return;
        }
        if (outcome.token != null) {
            callback.onTokenFetchComplete(outcome.token);
        } else {
            callback.onTokenFetchFailed(outcome.error);
        }
    }

    /** A token, or why there is none. */
    private static final class Outcome {
        final IAMToken token;
        final IAMErrorCodes error;

        Outcome(IAMToken token, IAMErrorCodes error) {
            this.token = token;
            this.error = error;
        }
    }

    private Outcome fetchToken(PortalUser portalUser, boolean forceRefresh) {
        if (portalUser == null) {
            return new Outcome(null, Util.getNoUserErrorCode("No portal user signed in"));
        }
        DBHelper dbHelper = DBHelper.getInstance(context);
        TokenTable stored = dbHelper.getToken(portalUser);
        if (stored == null) {
            return new Outcome(null, Util.getNoUserErrorCode("No token stored for portal " + portalUser.portalId));
        }
        if (!forceRefresh && stored.getMillisRemaining() > REFRESH_MARGIN_MILLIS) {
            return new Outcome(new IAMToken(stored.getAuthToken(), stored.getMillisRemaining()), null);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("client_id", portalUser.getClientId());
        params.put("client_secret", portalUser.getClientSecret());
        params.put("refresh_token", stored.getRefreshToken());
        params.put("grant_type", "refresh_token");
        IAMNetworkResponse response = NetworkingUtil.getInstance().requestUrlConnection(URLUtil.getIAMOAuthTokenURL(context), params, null);
        JSONObject answer = response.getResponse();
        if (answer == null) {
            return new Outcome(null, response.getIamErrorCodes());
        }
        String accessToken = answer.optString("access_token", null);
        if (accessToken == null) {
            return new Outcome(null, Util.getErrorCode(answer.optString("error", null)));
        }
        long expiry = calculateExpiry(answer.optLong("expires_in"));
        dbHelper.updateToken(portalUser.portalId, stored.scopes, accessToken, expiry);
        return new Outcome(new IAMToken(accessToken, expiry - System.currentTimeMillis()), null);
    }

    /**
     * Asks the user for the wider scopes on the sign-in page, unless the stored token already has
     * them all (scope_already_enhanced). The redirect comes back through handleRedirection, which
     * then stores the scopes for this portal and fetches a new token. The token is the user's
     * live access token, which getToken has just checked; the sign-in page knows the user by its
     * own session, so it is not sent.
     */
    void internalEnhanceScope(final Context context, final String portalID, String token, final String scopes,
                              HashMap<String, String> additionalParams, final IAMTokenCallback callback) {
        TokenTable stored = DBHelper.getInstance(this.context).getToken(portalID);
        if (stored != null && scopeSet(stored.scopes).containsAll(scopeSet(scopes))) {
            if (callback != null) {
                callback.onTokenFetchFailed(IAMErrorCodes.scope_already_enhanced);
            }
            return;
        }
        final IAMClientSDKImpl sdk = IAMClientSDKImpl.getInstance(context);
        sdk.setSpecialCaseScope(scopes);
        sdk.setSpecialCaseUser(portalID);
        sdk.setScopes(scopes);
        sdk.getIAMAuthUrl(additionalParams, new UrlCallback() {
            @Override
            public void onSuccess(String url) {
                sdk.startChromeTab(context, url, -1, callback);
            }
        });
    }

    /** The comma-separated scopes, lower-cased, as a set. */
    private static Set<String> scopeSet(String scopes) {
        Set<String> set = new HashSet<>();
        if (scopes != null) {
            for (String scope : scopes.split(",")) {
                if (!scope.trim().isEmpty()) {
                    set.add(scope.trim().toLowerCase(Locale.ROOT));
                }
            }
        }
        return set;
    }
}
