package com.calvodex.appcreator;

import android.content.Context;

/**
 * Chooses the sign-in provider in use: 1 the accounts SDK with the server's client details, 2 the
 * customer-portal SDK, 3 automation. The choice is kept in the "Login" preferences, so that the
 * next start signs in through the same provider.
 */
public class CreatorOAuthUtil {

    public static boolean usePortalDomainAsAccountsDomain = false;

    private static final String PREFERENCES = "Login";
    private static final String PROVIDER_KEY = "OAUTH_PROVIDER_TYPE";

    public static CreatorOAuthProvider getOAuthProvider() {
        ZCreatorApplication application = ZCreatorApplication.delegate;
        switch (application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(PROVIDER_KEY, 1)) {
            case 2:
                return ZCreatorApplicationExtension.provideClientPortalOAuthProvider(application);
            case 3:
                return AutomationOAuthProvider.INSTANCE;
            default:
                return ZCreatorApplicationExtension.provideOAuthProvider(application);
        }
    }

    public static void setDefaultOAuthProvider(int providerType) {
        ZCreatorApplication.delegate.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt(PROVIDER_KEY, providerType).apply();
    }

    /**
     * A sign-in asks for every scope that this version uses, so the flags that
     * AppAPIScopeEnhanceUtil checks are all set.
     */
    public static void setLoginComplete(Context context) {
        setScopeFlags(context);
    }

    /** After a token has been enhanced it holds the current scopes, as after a sign-in. */
    public static void setTokenEnhanced(Context context) {
        setScopeFlags(context);
    }

    /** No key of the app's own: the portal SDK keeps its default. */
    public static String getClientPortalCypherKey() {
        return null;
    }

    private static void setScopeFlags(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("IS_LOGGED_IN_WITH_V2_API_SCOPES", true)
                .putBoolean("IS_LOGGED_IN_WITH_SCOPES_ADDED_IN_V2_UPDATE", true)
                .putBoolean("IS_LOGGED_IN_WITH_SCOPES_ADDED_IN_CONNECTIONS_FEATURE", true)
                .putBoolean("IS_USER_LOGGED_IN_BOOKINGS_SCOPE", true)
                .apply();
    }
}
