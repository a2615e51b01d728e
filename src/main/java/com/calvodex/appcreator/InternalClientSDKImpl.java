/*
 * Adapts IAMClientSDK to the app's CreatorOAuthProvider interface for customer-portal sign-in,
 * through one shared instance. setCurrentPortalId has to run first: it stores the portal id and
 * URL that init, isUserSignedIn, getToken, enhanceToken and logOutFromApp pass to the SDK, and
 * init does nothing until an id is set. init sets up the SDK with the accounts URL, redirect URL,
 * client id, portal id and scopes, and may also set a cypher key and a custom network client.
 * Sign-in starts in presentAccountChooser and ends in handleRedirection. SDK callbacks are moved
 * to the UI thread and SDK error codes go through getCreatorErrorCodeMapping, while getToken
 * blocks its caller until the SDK answers.
 */
package com.calvodex.appcreator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zoho.accounts.clientframework.IAMClientSDK;
import com.zoho.accounts.clientframework.IAMErrorCodes;
import com.zoho.accounts.clientframework.IAMToken;
import com.zoho.accounts.clientframework.IAMTokenCallback;
import com.zoho.accounts.clientframework.LogoutListener;
import com.zoho.accounts.clientframework.UrlCallback;
import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.ZCPortal;
import com.zoho.creator.framework.network.CustomSocketFactory;
import com.zoho.creator.framework.network.ssl.CustomHostNameVerifier;
import com.zoho.creator.framework.network.ssl.TrustManagerHelper;
import com.zoho.creator.framework.user.ZOHOUser;
import com.zoho.creator.framework.utils.ZOHOCreator;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;

public class InternalClientSDKImpl implements CreatorOAuthProvider, ClientOAuthProviderHelper {

    /**
     * Built once when the class loads; the private constructor means getInstance always hands out
     * this same object, so the portal fields below are shared by every caller.
     */
    private static final CreatorOAuthProvider INSTANCE = new InternalClientSDKImpl();

    /**
     * portalId is kept as a String because the SDK calls here take the portal id as a string. Null
     * means no portal is selected.
     */
    private String portalId, currentPortalUrl;

    private InternalClientSDKImpl() {}

    public static CreatorOAuthProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public void changeToCNSetup(Context context, boolean isNeedToBeChanged) {/* No Impl */}

    @Override
    public void setCurrentPortalId(String portalURL, long portalId) {
        // -1 marks "no portal" and clears both fields, so later calls to init and isUserSignedIn
        // bail out; for example, 12345 is stored as "12345".
        if (portalId != -1) {
            this.currentPortalUrl = portalURL;
            this.portalId = Long.toString(portalId);
        } else {
            this.currentPortalUrl = null;
            this.portalId = null;
        }
    }

    @Override
    public void init(Context context) {
        // Without a portal id the SDK is left unconfigured, so setCurrentPortalId must come before
        // this.
        if (portalId == null) {
            return;
        }
        String oAuthScopes =  ZCreatorApplication.delegate.oAuthScopes;
        String portalAccountsUrl;
        // A value stored in the "Login" preferences overrides the static flag; if no value is
        // stored, the flag keeps its current value.
        CreatorOAuthUtil.usePortalDomainAsAccountsDomain = context.getSharedPreferences(
                "Login", Context.MODE_PRIVATE).getBoolean("IS_USING_PORTAL_DOMAIN_AS_ACCOUNTS_DOMAIN_IN_PORTAL", CreatorOAuthUtil.usePortalDomainAsAccountsDomain);
        // When the default accounts domain contains this host marker, that domain is used directly
        // over https, and the dev scopes replace the normal ones.
        if(ZOHOCreator.INSTANCE.getDefaultAccountsDomain().contains("login.internal.example"))
        {
            portalAccountsUrl="https://"+ZOHOCreator.INSTANCE.getDefaultAccountsDomain();
            oAuthScopes =  ZCreatorApplication.delegate.devOAuthScopes;
        }
        else {
            // Otherwise the flag chooses between the portal's own URL and the client-portal
            // accounts URL derived from the default accounts domain.
            portalAccountsUrl = CreatorOAuthUtil.usePortalDomainAsAccountsDomain ? this.currentPortalUrl : CustomerPortalUtil.INSTANCE.getClientPortalAccountsUrlForAccountsDomain(ZOHOCreator.INSTANCE.getDefaultAccountsDomain());
        }

       IAMClientSDK.getInstance(context).init(
                portalAccountsUrl,
                context.getResources().getString(R.string.portal_redir_url),
                context.getResources().getString(R.string.portal_client_id),
                portalId,
                oAuthScopes
        );
        // The cypher key is optional; when it is null the SDK keeps whatever key it already had.
        String clientPortalCypherKey = CreatorOAuthUtil.getClientPortalCypherKey();
        if (clientPortalCypherKey != null) {
            IAMClientSDK.getInstance(context).setCypherKey(clientPortalCypherKey);
        }
        // Only when the build configuration enables this flag does the SDK get an OkHttp client
        // that uses the custom socket factory, trust manager interceptor and wrapped hostname
        // verifier. On either caught exception the stack trace is printed and the SDK keeps its
        // default network client.
        if (ZOHOCreator.INSTANCE.getBuildConfiguration().getBypassSSLErrorWithConsent()) {
            try {
                CustomSocketFactory customSocketFactory = new CustomSocketFactory(null);
                X509TrustManager x509TrustManager = null;
                Object trustManager = customSocketFactory.getTrustManager();
                // x509TrustManager stays null unless the factory's trust manager implements
                // X509TrustManager.
                if (trustManager instanceof X509TrustManager) {
                    x509TrustManager = (X509TrustManager) customSocketFactory.getTrustManager();
                }
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.sslSocketFactory(customSocketFactory, x509TrustManager);
                builder.addInterceptor(new OkHttpInterceptor((TrustManagerHelper) x509TrustManager));
                builder.hostnameVerifier(new CustomHostNameVerifier(OkHostnameVerifier.INSTANCE));
                OkHttpClient client = builder.build();
                IAMClientSDK.getInstance(context).setNetworkClient(client);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initWithBaseURL(Context context, CreatorOAuthInfo creatorOAuthInfo) {
        init(context);
    }

    @Override
    public boolean isUserSignedIn(Context context) {
        if (portalId == null) {
            return false;
        }
        return IAMClientSDK.getInstance(context).isPortalUserSignedIn(portalId);
    }

    @Override
    public void presentAccountChooser(final Activity activity, final OAuthTokenCallback callback, final String serviceURL) {
        // hidetitle is sent as a prompt parameter when the SDK builds the sign-in URL in the
        // browser branch below.
        final HashMap<String, String> prompt = new HashMap<>();
        prompt.put("hidetitle", "true");
        final IAMTokenCallback tokenCallback = new IAMTokenCallback() {
            @Override
            public void onTokenFetchInitiated() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onTokenFetchInitiated();
                    }
                });
            }

            @Override
            public void onTokenFetchComplete(final IAMToken iamToken) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Login is marked complete before the caller is notified. The caller gets
                        // null rather than the token, so it has to read the token later through
                        // getToken.
                        CreatorOAuthUtil.setLoginComplete(activity);
                        callback.onTokenFetchComplete(null);
                    }
                });
            }

            @Override
            public void onTokenFetchFailed(final IAMErrorCodes iamErrorCodes) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Turns deep linking back on; the browser branch turned it off before
                        // opening the sign-in page.
                        ZCreatorApplication.delegate.enableDeepLinkingIntentFilter();
                        callback.onTokenFetchFailed(getCreatorErrorCodeMapping(iamErrorCodes));
                    }
                });
            }
        };
        // A non-empty serviceURL exchanges an existing auth token for an OAuth token without a
        // browser; otherwise the user signs in through a Chrome tab.
        if (serviceURL != null && !serviceURL.isEmpty()) {
            IAMClientSDK.getInstance(activity.getApplicationContext()).getOAuthTokenForAuthToken(
                    serviceURL,
                    CustomerPortalUtil.INSTANCE.getClientPortalAccountsUrlForAccountsDomain(ZOHOCreator.INSTANCE.getAccountsServerDomain()),
                    tokenCallback
            );
        } else {
            // Deep linking stays off until handleRedirection or a failed fetch turns it on again.
            ZCreatorApplication.delegate.disableDeepLinkingIntentFilter();
            IAMClientSDK.getInstance(activity.getApplicationContext()).getIAMAuthUrl(prompt, new UrlCallback() {
                @Override
                public void onSuccess(String url) {
                    ZCPortal zcPortal = ZOHOCreator.INSTANCE.getZCPortal();
                    // The raw SDK URL is used only when the current portal has SAML auth and is
                    // the same portal as portalId; every other case goes through the customized
                    // portal login URL.
                    if (zcPortal != null && zcPortal.getHasSAMLAuth() && Long.toString(zcPortal.getPortalID()).equals(portalId)) {
                        IAMClientSDK.getInstance(activity.getApplicationContext()).startChromeTab(activity, url, Color.BLACK, tokenCallback);
                    } else {
                        IAMClientSDK.getInstance(activity.getApplicationContext()).startChromeTab(
                                activity, ZOHOCreator.INSTANCE.getCustomizedOAuthPortalLoginUrl(url), Color.BLACK, tokenCallback);
                    }
                }
            });
        }

    }

    @Override
    public String transformURL(final Context context, String url) {
        return url;
    }

    @Override
    public Object getToken(Context context) throws ZCException {
        // The calling thread object doubles as the lock that the SDK callback uses to wake this
        // thread.
        final Thread currentThread = Thread.currentThread();
        final String[] accessTokenArray = new String[1];
        // The flag covers a callback that fires before this thread reaches wait(); once it is set,
        // the wait is skipped, so the notify is never missed.
        final Boolean[] isThreadShouldNotLockArray = new Boolean[]{Boolean.FALSE};
        IAMClientSDK.getInstance(context).getToken(portalId, new IAMTokenCallback() {
            @Override
            public void onTokenFetchInitiated() {
            }

            @Override
            public void onTokenFetchComplete(IAMToken iamToken) {
                synchronized (currentThread) {
                    isThreadShouldNotLockArray[0] = true;
                    if (iamToken != null) {
                        // accessTokenArray stays null when the SDK reports a null token or a
                        // failure, so the method then returns null.
                        accessTokenArray[0] = iamToken.getToken();
                    }
                    currentThread.notify();
                }
            }

            @Override
            public void onTokenFetchFailed(IAMErrorCodes iamErrorCodes) {
                synchronized (currentThread) {
                    isThreadShouldNotLockArray[0] = true;
                    currentThread.notify();
                }
            }
        });
        synchronized (currentThread) {
            if (!isThreadShouldNotLockArray[0]) {
                try {
                    // There is one check and no loop, so a spurious wakeup also returns whatever
                    // token is present at that moment, possibly null.
                    currentThread.wait();
                } catch (InterruptedException e) {
                    Log.e("CP OAuth Provider", String.valueOf(e.getMessage()));
                    // Restores the interrupt status that catching the exception cleared, then
                    // falls through and returns the token, which may still be null.
                    currentThread.interrupt();
                }
            }
        }
        return accessTokenArray[0];
    }

    @Override
    public void handleRedirection(Activity activity) {
        ZCreatorApplication.delegate.enableDeepLinkingIntentFilter();
        IAMClientSDK.getInstance(activity).handleRedirection(activity);
    }

    @Override
    public void logOutFromApp(Context context, final OAuthLogoutListener creatorOnLogoutListener) {
        // Revokes the tokens of the current portal and forwards the SDK's result to the caller's
        // listener.
        IAMClientSDK.getInstance(context).revoke(portalId, new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                creatorOnLogoutListener.onLogoutSuccess();
            }

            @Override
            public void onLogoutFailed() {
                creatorOnLogoutListener.onLogoutFailed();
            }
        });
    }

    @Override
    public boolean checkAndLogout(Context context) {
        return false;
    }

    public OAuthErrorCode getCreatorErrorCodeMapping(Object object) {
        // The argument must be an IAMErrorCodes value, because the cast fails for any other type.
        IAMErrorCodes errorCode = (IAMErrorCodes) object;
        OAuthErrorCode mappedErrorCode;
        // For example, no_user maps to INVALID_TOKEN and records "no_user" as its IAM code, while
        // any code not listed becomes NOT_HANDLED.
        switch (errorCode) {
            case user_cancelled:
                mappedErrorCode = OAuthErrorCode.USER_CANCELLED;
                break;
            case NETWORK_ERROR:
                mappedErrorCode = OAuthErrorCode.NETWORK_ERROR;
                break;
            case INVALID_OAUTHTOKEN:
            case invalid_mobile_code:
            case no_user:
                mappedErrorCode = OAuthErrorCode.INVALID_TOKEN;
                break;
            case refresh_token_limit_reached:
                mappedErrorCode = OAuthErrorCode.REFRESH_TOKEN_LIMIT_REACHED;
                break;
            default:
                mappedErrorCode = OAuthErrorCode.NOT_HANDLED;
        }
        mappedErrorCode.setIAMErrorCode(errorCode.name());
        return mappedErrorCode;
    }

    @Override
    public void setZohoUserFromUserData(Context context) {
        try {
            // Sets the current ZOHOUser to one built from empty strings and an empty list; any
            // ZCException thrown here is ignored.
            ZOHOUser.setZOHOUser(new ZOHOUser("", "", new ArrayList(1), "", ""));
        } catch (ZCException e) {}
    }

    @Override
    public String handleUnConfirmedUser(Context context) throws ZCException {/* No Impl */
        return null;
    }

    @Override
    public void enhanceToken(final Context context, final OAuthTokenCallback callback) {
        // The SDK callbacks may arrive off the main thread, so the caller's callbacks are posted
        // to the main looper.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final HashMap<String, String> param = new HashMap<>();
        param.put("servicename", "zohocreator");
        IAMClientSDK.getInstance(context).enhanceToken(portalId,  ZCreatorApplication.delegate.oAuthScopes, param, new IAMTokenCallback() {
                    @Override
                    public void onTokenFetchInitiated() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onTokenFetchInitiated();
                            }
                        });
                    }

                    @Override
                    public void onTokenFetchComplete(IAMToken iamToken) {
                        // The enhanced state is saved on the SDK's callback thread, before the
                        // caller is notified on the main thread.
                        CreatorOAuthUtil.setTokenEnhanced(context);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onTokenFetchComplete(null);
                            }
                        });
                    }

                    @Override
                    public void onTokenFetchFailed(final IAMErrorCodes iamErrorCodes) {
                        // A scope that is already enhanced is also saved as enhanced, yet the
                        // caller is still told the fetch failed.
                        if (iamErrorCodes == IAMErrorCodes.scope_already_enhanced) {
                            CreatorOAuthUtil.setTokenEnhanced(context);
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onTokenFetchFailed(getCreatorErrorCodeMapping(iamErrorCodes));
                            }
                        });
                    }
                }
        );
    }
}
