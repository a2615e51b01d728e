/*
 * Adapts the Zoho accounts SDK to the app's CreatorOAuthProvider interface through one shared
 * instance. The init methods configure the SDK singleton with client credentials and the
 * delegate's scopes. Sign-in, token enhancement, token reads, redirection handling and logout then
 * go to that same SDK instance, looked up from the context. Asynchronous SDK callbacks are
 * reposted to the main looper before they reach the caller's OAuthTokenCallback, and SDK error
 * codes are translated by getCreatorErrorCodeMapping. Several interface methods do nothing or
 * return a fixed value.
 */
package com.calvodex.appcreator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.zoho.accounts.externalframework.ZohoErrorCodes;
import com.zoho.accounts.externalframework.ZohoSDK;
import com.zoho.accounts.externalframework.ZohoToken;
import com.zoho.accounts.externalframework.ZohoTokenCallback;
import com.zoho.accounts.externalframework.prefsutil.NewSharedPref;
import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.user.ZOHOUser;

import java.util.ArrayList;
import java.util.HashMap;

public class ExternalOAuthLibraryImpl implements CreatorOAuthProvider {

    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to obtain it.
     */
    private static final CreatorOAuthProvider INSTANCE = new ExternalOAuthLibraryImpl();

    private ExternalOAuthLibraryImpl() {}

    public static CreatorOAuthProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Context context) {
        // Client ID and secret come from string resources and scopes from the application
        // delegate, so ZCreatorApplication.delegate must already be set when this runs.
        ZohoSDK.getInstance(context).init(context.getString(R.string.client_id_for_individual_app), context.getString(R.string.client_secret_for_individual_app), ZCreatorApplication.delegate.oAuthScopes, false);
    }

    @Override
    public void initWithBaseURL(Context context, CreatorOAuthInfo creatorOAuthInfo) {
        // A null info object leaves the SDK unconfigured and reports no error.
        if(creatorOAuthInfo != null){
            ZohoSDK.getInstance(context).init(creatorOAuthInfo.getClientID(), creatorOAuthInfo.getClientSecret(), creatorOAuthInfo.getAccountsURL(), ZCreatorApplication.delegate.oAuthScopes, false);
        }
    }

    @Override
    public void changeToCNSetup(Context context, boolean isChinaSetup){
        //NA
    }

    @Override
    public String transformURL(Context context, String originURL){
        // URLs pass through unchanged.
        return originURL;
    }

    @Override
    public boolean isUserSignedIn(Context context) {
        return ZohoSDK.getInstance(context).isUserSignedIn();
    }

    @Override
    public void enhanceToken(Context context, OAuthTokenCallback oAuthTokenCallback) {
        // This handler targets the main looper and is shared by all three callbacks, so the
        // caller's callback runs on the main thread whichever thread the SDK reports from.
        Handler handler = new Handler(Looper.getMainLooper());
        ZohoSDK.getInstance(context).enhanceToken(context, ZCreatorApplication.delegate.oAuthScopes, Color.BLACK, new ZohoTokenCallback() {
            @Override
            public void onTokenFetchInitiated() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        oAuthTokenCallback.onTokenFetchInitiated();
                    }
                });
            }

            @Override
            public void onTokenFetchComplete(ZohoToken zohoToken) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The SDK token is not forwarded; the caller receives null and has to read
                        // the token through getToken.
                        oAuthTokenCallback.onTokenFetchComplete(null);
                    }
                });
            }

            @Override
            public void onTokenFetchFailed(ZohoErrorCodes zohoErrorCodes) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        oAuthTokenCallback.onTokenFetchFailed(getCreatorErrorCodeMapping(zohoErrorCodes));
                    }
                });
            }
        });
    }

    @Override
    public void presentAccountChooser(Activity activity, OAuthTokenCallback oAuthTokenCallback, String hint) {
        HashMap<String, String> additionalLoginParams = new HashMap<>();
        // Extra options forwarded to the SDK login screen, each set to the string "true".
        additionalLoginParams.put("hide_signup","true");
        additionalLoginParams.put("hide_fs","true");
        // The application context is used to look up the SDK, while the activity itself hosts the
        // login screen.
        Context context = activity.getApplicationContext();
        ZohoSDK.getInstance(context).presentLoginScreen(activity, new ZohoTokenCallback() {
            @Override
            public void onTokenFetchInitiated() {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        oAuthTokenCallback.onTokenFetchInitiated();
                    }
                });
            }

            @Override
            public void onTokenFetchComplete(ZohoToken zohoToken) {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Login is marked complete before the caller is notified, so the caller
                        // already sees that state.
                        CreatorOAuthUtil.setLoginComplete(activity);
                        oAuthTokenCallback.onTokenFetchComplete(null);
                    }
                });
            }

            @Override
            public void onTokenFetchFailed(ZohoErrorCodes zohoErrorCodes) {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        oAuthTokenCallback.onTokenFetchFailed(getCreatorErrorCodeMapping(zohoErrorCodes));
                    }
                });
            }
        },additionalLoginParams);
    }

    @Override
    public Object getToken(Context context) throws ZCException {
        // The result has three possible outcomes: the access-token string, a mapped OAuthErrorCode
        // when the SDK gives a status, or a ZCException with code 10 when there is neither. For
        // example, a null token with status NETWORK_ERROR returns OAuthErrorCode.NETWORK_ERROR, so
        // callers must check the returned type.
        ZohoToken zohoToken = ZohoSDK.getInstance(context).getToken();
        String accessToken = zohoToken != null ? zohoToken.getToken() : null;
        if (accessToken == null) {
            if (zohoToken != null && zohoToken.getStatus() != null) {
                return getCreatorErrorCodeMapping(zohoToken.getStatus());
            } else {
                throw new ZCException("Invalid token", 10);
            }
        } else {
            return accessToken;
        }
    }

    @Override
    public void handleRedirection(Activity activity) {
        Context context = activity.getApplicationContext();
        ZohoSDK.getInstance(context).handleRedirection(activity);
    }

    @Override
    public void logOutFromApp(Context context, OAuthLogoutListener oAuthLogoutListener) {
        // Both revoke outcomes are reported to the listener as success. On failure the stored
        // "com.zoho.accounts.data" preference is cleared first, so local account data is dropped
        // anyway.
        ZohoSDK.getInstance(context).revoke(new ZohoSDK.OnLogoutListener() {
            @Override
            public void onLogoutSuccess() {
                oAuthLogoutListener.onLogoutSuccess();
            }

            @Override
            public void onLogoutFailed() {
                new NewSharedPref(context).setIntoStoredPref("com.zoho.accounts.data",null);
                oAuthLogoutListener.onLogoutSuccess();
            }
        });
    }

    @Override
    public void setZohoUserFromUserData(Context context){
        try {
            // Installs a user built from empty strings and an empty list; a ZCException here is
            // only printed.
            ZOHOUser.setZOHOUser(new ZOHOUser("", "", new ArrayList<>(1), "", ""));
        } catch (ZCException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean checkAndLogout(Context context) {
        // Always reports true.
        return true;
    }

    /**
     * The argument is cast to ZohoErrorCodes, so any other type throws ClassCastException and null
     * fails at the switch. Three SDK codes collapse to INVALID_TOKEN, and unlisted codes fall to
     * NOT_HANDLED. The raw SDK name is stored on the returned static constant, so the next mapping
     * to the same constant overwrites it.
     */
    public OAuthErrorCode getCreatorErrorCodeMapping(Object zohoErrorCode){
        OAuthErrorCode code = OAuthErrorCode.NOT_HANDLED;
        switch ((ZohoErrorCodes)zohoErrorCode){
            case no_user:
            case invalid_mobile_code:
            case INVALID_OAUTHTOKEN: code = OAuthErrorCode.INVALID_TOKEN;break;
            case user_cancelled: code = OAuthErrorCode.USER_CANCELLED;break;
            case refresh_token_limit_reached:code = OAuthErrorCode.REFRESH_TOKEN_LIMIT_REACHED;break;
            case NETWORK_ERROR:code = OAuthErrorCode.NETWORK_ERROR;break;
            default: code = OAuthErrorCode.NOT_HANDLED;
        }
        code.setIAMErrorCode(((ZohoErrorCodes)zohoErrorCode).name());
        return code;
    }

    @Override
    public String handleUnConfirmedUser(Context context)
            throws ZCException {
        // Always returns null.
        return null;
    }
}
