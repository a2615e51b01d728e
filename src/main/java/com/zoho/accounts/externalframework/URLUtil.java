package com.zoho.accounts.externalframework;

import android.content.Context;

import com.zoho.accounts.externalframework.prefsutil.NewSharedPref;

import java.util.Map;
import java.util.UUID;

/**
 * The addresses of the accounts service (its OAuth 2 endpoints under the accounts base URL) and
 * the app's redirect address, which the redirect activity of the manifest receives.
 */
public final class URLUtil {

    /** Where the state that the last sign-in page was sent is kept, for the redirect to match. */
    static final String STATE_KEY = "com.zoho.accounts.state";

    /** The sign-in page: asks the user to allow the app the scopes, and redirects with a code and the state. */
    public static String getIAMOAuthURL(Context context, Map<String, String> extraParams) {
        ZohoSDK sdk = ZohoSDK.getInstance(context);
        String state = UUID.randomUUID().toString();
        new NewSharedPref(context).setIntoStoredPref(STATE_KEY, state);
        StringBuilder url = new StringBuilder(sdk.getAccountsBaseURL()).append("/oauth/v2/auth")
                .append("?response_type=code")
                .append("&access_type=offline")
                .append("&client_id=").append(sdk.getClientID())
                .append("&scope=").append(Util.encode(sdk.getScopes()))
                .append("&redirect_uri=").append(Util.encode(getRedirectURL(context)))
                .append("&state=").append(state);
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
