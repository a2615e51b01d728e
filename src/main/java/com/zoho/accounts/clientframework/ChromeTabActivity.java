package com.zoho.accounts.clientframework;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the portal's sign-in page in the browser and waits. The redirect comes back to the app's
 * redirect activity, whose handleRedirection finishes this one; coming back here without it means
 * the user gave up.
 */
public class ChromeTabActivity extends Activity {

    static final String EXTRA_URL = "com.zoho.accounts.url";
    private static final String STATE_BROWSER_OPENED = "com.zoho.accounts.browserOpened";

    private boolean browserOpened = false;
    private boolean finishedByRedirect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            browserOpened = savedInstanceState.getBoolean(STATE_BROWSER_OPENED, false);
        }
        IAMClientSDKImpl.setChromeTabActivity(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_BROWSER_OPENED, browserOpened);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!browserOpened) {
            browserOpened = true;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra(EXTRA_URL))));
        } else if (!finishedByRedirect) {
            IAMTokenCallback callback = IAMClientSDKImpl.getTokenCallback();
            if (callback != null) {
                callback.onTokenFetchFailed(IAMErrorCodes.user_cancelled);
            }
            finishActivity();
        }
    }

    /** Called when the redirect has been handled. */
    public void finishActivity() {
        finishedByRedirect = true;
        IAMClientSDKImpl.setChromeTabActivity(null);
        finish();
    }
}
