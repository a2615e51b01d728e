/*
 * Drives OAuth sign-in through one process-wide instance. presentLoginScreen stores the callback
 * and opens ChromeTabActivity on the sign-in URL. The app's redirect activity then calls
 * handleRedirection, which checks the error, scope_enhanced and state parameters. On a matching
 * state it exchanges the code for tokens on a background thread and stores the resulting JSON
 * under "com.zoho.accounts.data". init must set the client ID, secret, scopes and base URL before
 * sign-in. The callback and tab activity are static, so a later presentLoginScreen replaces an
 * earlier callback. Token reads and scope enhancement go to AccountsHandler, and revoke clears the
 * stored data after the server accepts it.
 */
package com.zoho.accounts.externalframework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zoho.accounts.externalframework.networking.IAMResponse;
import com.zoho.accounts.externalframework.networking.NetworkingUtil;
import com.zoho.accounts.externalframework.networking.SuccessListener;
import com.zoho.accounts.externalframework.prefsutil.NewSharedPref;
import com.zoho.accounts.externalframework.prefsutil.OldSharedPref;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Singleton class for Zoho SDK
 */

public class ZohoSDK {

    /**
     * Registered through setChromeTabActivity and closed by handleRedirection once a redirect has
     * been handled.
     */
    private static ChromeTabActivity chromeTabActivity;
    private static ZohoSDK mInstance;
    /**
     * Filled by init. The setters write them through mInstance, and the getters read them back,
     * with the ID passed through Util.encode.
     */
    private String clientID, clientSecret, scopes, accountsBaseURL;
    /**
     * Static and shared by every caller. presentLoginScreen and setZohoTokenCallback replace it,
     * and handleRedirection and the exchange thread read it.
     */
    private static ZohoTokenCallback tokenCallback;
    private Context mContext = null;


    private ZohoSDK(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Method returns Singleton instance of ZohoSDK
     *
     * @param context
     * @return ZohoSDK
     */
    public static ZohoSDK getInstance(Context context) {
        // The first call creates the instance. Each later call swaps in the new argument's
        // application context, so the singleton never holds on to a passed Activity.
        if (mInstance == null) {
            mInstance = new ZohoSDK(context.getApplicationContext());
        } else {
            mInstance.setContext(context.getApplicationContext());
        }

        return mInstance;
    }

    static void setChromeTabActivity(ChromeTabActivity chromeTabActivity){
        ZohoSDK.chromeTabActivity = chromeTabActivity;
    }

    static ZohoTokenCallback getTokenCallback(){
        return tokenCallback;
    }


    private void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Checks whether account data is stored.
     *
     * @return boolean true if user is logged in, otherwise false.
     */
    public boolean isUserSignedIn() {
        // A user counts as signed in exactly when some value is stored under the account key. A
        // successful revoke writes null there, which turns this to false.
        return new NewSharedPref(mContext).getFromStoredPref("com.zoho.accounts.data", null) != null;
    }

    /**
     * Presents the Zoho Account login activity.
     *
     * @param context
     * @param tokenCallback
     */
    public void presentLoginScreen(Context context, ZohoTokenCallback tokenCallback, HashMap<String, String> extraParams) {
        presentLoginScreen(context, tokenCallback, extraParams, Color.BLACK);
    }

    public static void setZohoTokenCallback(ZohoTokenCallback tokenCallback) {
        ZohoSDK.tokenCallback = tokenCallback;
    }

    /**
     * Starting an activity from a non-Activity context, such as an application context, needs
     * FLAG_ACTIVITY_NEW_TASK on Android. appTheme reaches the tab activity as the
     * "com.zoho.accounts.color" extra.
     */
    public void presentLoginScreen(final Context context, final ZohoTokenCallback tokenCallback, HashMap<String, String> extraParams, int appTheme) {
        ZohoSDK.tokenCallback = tokenCallback;
        String url = URLUtil.getIAMOAuthURL(mContext, extraParams);
        final Intent intent = new Intent(context, ChromeTabActivity.class);
        intent.putExtra("com.zoho.accounts.url", url);
        intent.putExtra("com.zoho.accounts.color", appTheme);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void fetchOauthAndLogin(final String grantToken, final String clientId, final String clientSecret, final String redirectUrl) {
        // Runs on its own thread because the synchronous post blocks until a response arrives or
        // three minutes pass.
        new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("client_id", clientId);
                    params.put("redirect_uri", redirectUrl);
                    params.put("client_secret", clientSecret);
                    params.put("code", grantToken);
                    params.put("grant_type", "authorization_code");
                    String url = URLUtil.getIAMOAuthTokenURL(mContext);
                    IAMResponse response = NetworkingUtil.getInstance(mContext).post(url, params, null);
                    JSONObject grantTokenResponse = response.getJsonResponse();
                    // Success needs both tokens. Before the JSON is stored, expires_in is
                    // rewritten by Util.getExpiresIn and the configured scopes are added, so the
                    // stored record carries both.
                    if (grantTokenResponse.has("access_token") && grantTokenResponse.has("refresh_token")) {
                        grantTokenResponse.put("expires_in", Util.getExpiresIn(grantTokenResponse));
                        grantTokenResponse.put("scopes", getScopes());
                        //Set accounts data
                        new NewSharedPref(mContext).setIntoStoredPref("com.zoho.accounts.data", grantTokenResponse.toString());
                        IAMOAuth2Token iamoAuth2Token = new IAMOAuth2Token(grantTokenResponse.toString());
                        // The callback runs on this background thread, not the UI thread.
                        if (tokenCallback != null) {
                            ZohoToken iamToken = new ZohoToken(iamoAuth2Token.getToken(), iamoAuth2Token.getMillisRemaining());
                            tokenCallback.onTokenFetchComplete(iamToken);
                        }
                    } else {
                        ZohoErrorCodes iamErrorCode;
                        // A server error string is mapped to a constant, and a body with neither
                        // tokens nor an error field becomes general_error.
                        if (grantTokenResponse.has("error")) {
                            String errorCode = grantTokenResponse.getString("error");
                            iamErrorCode = Util.getErrorCode(errorCode);
                        } else {
                            iamErrorCode = ZohoErrorCodes.general_error;
                        }
                        if (tokenCallback != null) {
                            tokenCallback.onTokenFetchFailed(iamErrorCode);
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown during the exchange or while storing the result is
                    // reported through Util.getErrorCode applied to its message.
                    e.printStackTrace();
                    if (tokenCallback != null) {
                        tokenCallback.onTokenFetchFailed(Util.getErrorCode(e.getMessage()));
                    }
                }
            }
        }.start();
    }

    /**
     * Handle redirect from your redirection Activity
     *
     * @param activity
     */
    public void handleRedirection(Activity activity) {
        // Fires before the intent is inspected, so it is sent even when the redirect carries no
        // data.
        if (tokenCallback != null) {
            tokenCallback.onTokenFetchInitiated();
        }
        Intent intent = activity.getIntent();
        // An intent without a data URI produces no further callback, but the activities below are
        // still finished.
        if (intent != null && intent.getData() != null) {
            Uri uri = intent.getData();
            Log.e(uri.toString());
            String err = uri.getQueryParameter("error");
            // The order of checks is: an error parameter, then a scope_enhanced flag, then the
            // saved state, and only then the code exchange.
            if (err == null) {
                String scopeEnhanceSuccess = uri.getQueryParameter("scope_enhanced");
                // A scope-enhancement redirect skips the state check and fetches a token through
                // AccountsHandler with scopeModified set to true.
                if ("true".equals(scopeEnhanceSuccess)) {
                    getToken(tokenCallback, true);
                } else if (!String.valueOf(new NewSharedPref(mContext).getFromStoredPref(URLUtil.STATE_KEY)).equals(uri.getQueryParameter("state"))) {
                    // A code that answers no sign-in page that this app opened is not used.
                    if (tokenCallback != null) {
                        tokenCallback.onTokenFetchFailed(ZohoErrorCodes.general_error);
                    }
                } else {
                    // The state matched, so the code is exchanged. OAuth 2.0 requires the
                    // redirect_uri sent here to equal the one used for the authorization request.
                    String grantToken = uri.getQueryParameter("code");
                    String clientID = getClientID();
                    fetchOauthAndLogin(grantToken, clientID, clientSecret, URLUtil.getRedirectURL(activity));
                }
            } else {
                Log.e(err);
                ZohoErrorCodes errorCode = Util.getErrorCode(err);
                if (tokenCallback != null) {
                    tokenCallback.onTokenFetchFailed(errorCode);
                }
            }
        }
        // Both the tab activity and the redirect activity are closed on every path, even while the
        // exchange thread is still running.
        if (chromeTabActivity != null) {
            chromeTabActivity.finishActivity();
        }
        activity.finish();
    }


    /**
     * Enhances token for supplied scope
     *
     * @param context
     * @param scope
     */
    public void enhanceToken(Context context, String scope, int requestCode, ZohoTokenCallback tokenCallback) {
        // The handler is built on the stored application context, while the passed context is
        // handed on to start the enhancement flow.
        AccountsHandler.getInstance(mContext).enhanceScope(context, requestCode, scope, tokenCallback);
    }

    /**
     * Callback form used after a scope-enhancement redirect, with the scopeModified flag forwarded
     * to AccountsHandler.
     */
    void getToken(ZohoTokenCallback tokenCallback, boolean scopeModified) {
        AccountsHandler.getInstance(mContext).getAuthToken(tokenCallback, scopeModified, false);
    }

    /**
     * Fetches oauth token synchronously
     * @return ZohoToken
     */
    public ZohoToken getToken() {
        return AccountsHandler.getInstance(mContext).getAuthToken(false, false);
    }

    /**
     * Revokes refresh token.
     */
    public void revoke(final OnLogoutListener logoutListener) {
        // When no account data is stored, only a log line is written and the listener is never
        // called.
        if (isUserSignedIn()) {
            NewSharedPref newSharedPref = new NewSharedPref(mContext);
            // Reads the refresh token from the stored JSON, and that token is what the revoke
            // endpoint receives.
            final IAMOAuth2Token iamoAuth2Token = new IAMOAuth2Token(newSharedPref.getFromStoredPref("com.zoho.accounts.data"));
            HashMap<String, String> params = new HashMap<>();
            params.put("token", iamoAuth2Token.getRefreshToken());
            String url = URLUtil.getIAMRevokeURL(mContext);
            // The request is asynchronous. Stored account data is removed only on success, so a
            // failed revoke leaves the user signed in.
            NetworkingUtil.getInstance(mContext).post(url, params, null, new SuccessListener() {
                        @Override
                        public void onSuccess(IAMResponse response) {
                            //remove shared pref
                            new NewSharedPref(mContext).setIntoStoredPref("com.zoho.accounts.data", null);
                            if (logoutListener != null) {
                                logoutListener.onLogoutSuccess();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            if (logoutListener != null) {
                                logoutListener.onLogoutFailed();
                            }
                        }
                    });
        } else {
            Log.i("No user to revoke");
        }
    }

    public String getClientSecret() {
        // Returns the secret after Util.encode, not the raw value held in the field.
        return Util.encode(this.clientSecret);
    }

    public void setClientSecret(String clientSecret) {
        // Writes through mInstance rather than this. Since getInstance only ever creates one
        // object, both refer to the same instance.
        mInstance.clientSecret = clientSecret;
    }

    public void setAccountsBaseURL(String accountsBaseURL) {
        mInstance.accountsBaseURL = accountsBaseURL;
    }

    public String getAccountsBaseURL() {
        return mInstance.accountsBaseURL;
    }

    /**
     * Initializes Zoho SDK with clientID, secret and scopes
     *
     * @param clientID
     * @param clientSecret
     * @param scope
     */
    public void init(String clientID, String clientSecret, String scope, boolean multiUserSupport) {
        // Copies stored account data from OldSharedPref into NewSharedPref before anything reads
        // it, then sets the configuration. The base URL comes from the "accounts_url" string
        // resource.
        ArrayList<String> prefs = new ArrayList<>();
        prefs.add("com.zoho.accounts.data");
        new NewSharedPref(mContext).migrateIfNeeded(new OldSharedPref(mContext), prefs);
        setClientID(clientID);
        setClientSecret(clientSecret);
        setScopes(scope);
        setAccountsBaseURL(mContext.getResources().getString(Util.getStringID("accounts_url", mContext)));
    }

    /**
     * Initializes Zoho SDK with clientID, secret and scopes
     *
     * @param clientID
     * @param clientSecret
     * @param scope
     */
    public void init(String clientID, String clientSecret, String accountsServerURL, String scope, boolean multiUserSupport) {
        // Works the same as the other init, but takes the accounts server URL from the caller
        // instead of a resource.
        ArrayList<String> prefs = new ArrayList<>();
        prefs.add("com.zoho.accounts.data");
        new NewSharedPref(mContext).migrateIfNeeded(new OldSharedPref(mContext), prefs);
        setClientID(clientID);
        setClientSecret(clientSecret);
        setScopes(scope);
        setAccountsBaseURL(accountsServerURL);
    }

    public String getClientID() {
        // The encoded ID returned here is the value sent as client_id in the code exchange.
        return Util.encode(mInstance.clientID);
    }

    public void setClientID(String clientID) {
        mInstance.clientID = clientID;
    }

    public String getScopes() {
        return mInstance.scopes;
    }

    public void setScopes(String scopes) {
        mInstance.scopes = scopes;
    }

    public interface OnLogoutListener {
        void onLogoutFailed();

        void onLogoutSuccess();
    }
}
