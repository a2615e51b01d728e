package com.calvodex.appcreator;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.zoho.creator.framework.exception.ZCException;

/**
 * A sign-in provider: the accounts SDK for an on-premise server (ExternalOAuthLibraryImpl), the
 * customer-portal SDK (InternalClientSDKImpl), or the automation provider. CreatorOAuthUtil hands
 * out the one in use.
 */
public interface CreatorOAuthProvider {

    void init(Context context);

    void initWithBaseURL(Context context, CreatorOAuthInfo creatorOAuthInfo);

    void changeToCNSetup(Context context, boolean isChinaSetup);

    String transformURL(Context context, String originURL);

    boolean isUserSignedIn(Context context);

    void enhanceToken(Context context, OAuthTokenCallback oAuthTokenCallback);

    void presentAccountChooser(Activity activity, OAuthTokenCallback oAuthTokenCallback, String hint);

    Object getToken(Context context) throws ZCException;

    void handleRedirection(Activity activity);

    void logOutFromApp(Context context, OAuthLogoutListener oAuthLogoutListener);

    void setZohoUserFromUserData(Context context);

    boolean checkAndLogout(Context context);

    String handleUnConfirmedUser(Context context) throws ZCException;

    interface OAuthTokenCallback {
        void onTokenFetchInitiated();

        void onTokenFetchComplete(Bundle userData);

        void onTokenFetchFailed(OAuthErrorCode errorCode);
    }

    interface OAuthLogoutListener {
        void onLogoutSuccess();

        void onLogoutFailed();
    }

    /**
     * Why a token could not be had. The provider's own code for the failure is attached to the
     * constant that it maps to, so that it can be shown.
     */
    enum OAuthErrorCode {
        INVALID_TOKEN,
        USER_CANCELLED,
        REFRESH_TOKEN_LIMIT_REACHED,
        NETWORK_ERROR,
        NOT_HANDLED,
        AUTHTOKEN_INVALIDATED;

        private String iamErrorCode;

        public void setIAMErrorCode(String iamErrorCode) {
            this.iamErrorCode = iamErrorCode;
        }

        public String getIamErrorCode() {
            return iamErrorCode;
        }
    }
}
