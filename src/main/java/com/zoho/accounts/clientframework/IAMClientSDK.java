package com.zoho.accounts.clientframework;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import okhttp3.OkHttpClient;

/**
 * The customer-portal sign-in library: signs a portal user in through the portal's accounts
 * service (in the browser, or by exchanging an auth token), keeps the user's tokens in its
 * database, refreshes, enhances and revokes them. All calls are keyed by the portal id.
 */
public abstract class IAMClientSDK {

    public static IAMClientSDK getInstance(Context context) {
        return IAMClientSDKImpl.getInstance(context);
    }

    /** The scopes that the scope enhancement in progress asks for. */
    abstract void setSpecialCaseScope(String scope);

    /** The portal whose scopes the enhancement in progress widens. */
    abstract void setSpecialCaseUser(String portalID);

    /** Sets where the portal's accounts service is, the app's redirect URL and client, the portal and the scopes. */
    public abstract void init(String accountsPortalBaseUrl, String redirUrl, String clientID, String portalID, String scopes);

    public abstract boolean isPortalUserSignedIn(String portalID);

    /** The client that the library's requests go through, instead of its own. */
    public abstract void setNetworkClient(OkHttpClient client);

    public abstract void setCypherKey(String key);

    /** The sign-in page's URL, told to the callback (on the main thread when keys had to be made). */
    public abstract void getIAMAuthUrl(HashMap<String, String> paramsMap, UrlCallback urlCallback);

    /** Opens the sign-in page; the redirect comes back through handleRedirection. */
    public abstract void startChromeTab(Context context, String iamAuthURL, int requestCode, IAMTokenCallback tokenCallback);

    /** Takes the accounts service's redirect from the app's redirect activity, and finishes that activity. */
    public abstract void handleRedirection(Activity activity);

    /** Signs the user in with an auth token of the accounts service, without the browser. */
    public abstract void getOAuthTokenForAuthToken(String authToken, String accountsURL, IAMTokenCallback tokenCallback);

    /** The portal user's access token, refreshed first when it has (nearly) expired. */
    public abstract void getToken(String portalID, IAMTokenCallback callback);

    /** Asks the user to grant more scopes to the signed-in portal user. */
    public abstract void enhanceToken(String portalID, String scopes, HashMap<String, String> additionalParams, IAMTokenCallback callback);

    /** Revokes the refresh token and forgets the portal user. */
    public abstract void revoke(String portalID, LogoutListener logoutListener);
}
