package com.zoho.accounts.externalframework;

import android.content.Context;

import java.util.Map;

/**
 * The addresses of the accounts service (its OAuth 2 endpoints under the accounts base URL) and
 * the app's redirect address, which the redirect activity of the manifest receives.
 */
public final class URLUtil {

    /** The sign-in page: asks the user to allow the app the scopes, and redirects with a code. */
    public static String getIAMOAuthURL(Context context, Map<String, String> extraParams) {
        ZohoSDK sdk = ZohoSDK.getInstance(context);
        StringBuilder url = new StringBuilder(sdk.getAccountsBaseURL()).append("/oauth/v2/auth")
                .append("?response_type=code")
                .append("&access_type=offline")
                .append("&client_id=").append(sdk.getClientID())
                .append("&scope=").append(Util.encode(sdk.getScopes()))
                .append("&redirect_uri=").append(Util.encode(getRedirectURL(context)));
        if (extraParams != null) {
            for (Map.Entry<String, String> param : extraParams.entrySet()) {
                url.append('&').append(Util.encode(param.getKey())).append('=').append(Util.encode(param.getValue()));
            }
        }
        return url.toString();
    }

    public static String getIAMOAuthTokenURL(Context context) {
        return ZohoSDK.getInstance(context).getAccountsBaseURL() + "/oauth/v2/token";
    }

    public static String getIAMRevokeURL(Context context) {
        return ZohoSDK.getInstance(context).getAccountsBaseURL() + "/oauth/v2/token/revoke";
    }

    /** The app's own scheme: "<package>://oauthredirect". */
    public static String getRedirectURL(Context context) {
        return context.getPackageName() + "://oauthredirect";
    }
}
