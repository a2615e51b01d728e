package com.zoho.accounts.clientframework;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The addresses of the portal's accounts service (its OAuth 2 endpoints under the accounts URL
 * that init was given) and the app's redirect URL.
 */
final class URLUtil {

    private static final String AUTH_PATH = "/oauth/v2/auth";
    private static final String TOKEN_PATH = "/oauth/v2/token";
    private static final String REVOKE_PATH = "/oauth/v2/token/revoke";

    /**
     * The sign-in page: asks the portal user to allow the app the scopes and redirects with a
     * code. ss_id carries the app's public key, with which the service encrypts the portal's
     * client id and secret that it sends back in the redirect (ga_id, gt_sec).
     */
    static String getIAMOAuthURL(Context context, String state, HashMap<String, String> extraParams) {
        IAMClientSDKImpl sdk = IAMClientSDKImpl.getInstance(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("response_type", "code");
        params.put("access_type", "offline");
        params.put("client_id", sdk.getClientID());
        params.put("scope", sdk.getScopes());
        params.put("redirect_uri", sdk.getRedirUrl());
        params.put("state", state);
        params.put("portal_id", sdk.getPortalID());
        params.put("ss_id", PrefHelper.getFromStoredPref(context, "publickey"));
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        return appendParamMap(sdk.getAccountsPortalBaseUrl() + AUTH_PATH, params).toString();
    }

    static String getIAMOAuthTokenURL(Context context) {
        return IAMClientSDKImpl.getInstance(context).getAccountsPortalBaseUrl() + TOKEN_PATH;
    }

    static String getIAMRevokeURL(Context context) {
        return IAMClientSDKImpl.getInstance(context).getAccountsPortalBaseUrl() + REVOKE_PATH;
    }

    /** The token endpoint of the given accounts service, for the portal, to exchange an auth token at. */
    static String getAuthToOAuthURL(String accountsURL, String portalID) {
        HashMap<String, String> params = new HashMap<>();
        params.put("portal_id", portalID);
        return appendParamMap(accountsURL + TOKEN_PATH, params).toString();
    }

    /** The URL with the params added to its query, each value URL-encoded; null values are left out. */
    static StringBuilder appendParamMap(String url, HashMap<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() == null) {
                continue;
            }
            builder.append(separator).append(Util.encode(param.getKey())).append('=').append(Util.encode(param.getValue()));
            separator = '&';
        }
        return builder;
    }

    /** Tells the accounts service which app asks: its package name. */
    static String getAppVerifyParams(Context context) {
        return context.getPackageName();
    }

    /** The redirect URL that init was given, which the app's redirect activity receives. */
    static String getRedirectURL(Activity activity) {
        return IAMClientSDKImpl.getInstance(activity).getRedirUrl();
    }
}
