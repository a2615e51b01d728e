package com.calvodex.appcreator;

import android.app.Activity;
import android.os.Bundle;

/**
 * Receives the accounts service's redirect after sign-in (the app's "<package>://oauthredirect"
 * address) and hands it to the sign-in provider in use, which finishes this activity.
 */
public class OAuthRedirectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CreatorOAuthUtil.getOAuthProvider().handleRedirection(this);
    }
}
