package com.zoho.accounts.externalframework;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the sign-in page in the browser and waits. The redirect comes back to the app's redirect
 * activity, which finishes this one; coming back here without it means the user gave up.
 */
public class ChromeTabActivity extends Activity {

    private boolean browserOpened = false;
    private boolean finishedByRedirect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            browserOpened = savedInstanceState.getBoolean("browserOpened", false);
        }
        ZohoSDK.setChromeTabActivity(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("browserOpened", browserOpened);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!browserOpened) {
            browserOpened = true;
            String url = getIntent().getStringExtra("com.zoho.accounts.url");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else if (!finishedByRedirect) {
            ZohoTokenCallback callback = ZohoSDK.getTokenCallback();
            if (callback != null) {
                callback.onTokenFetchFailed(ZohoErrorCodes.user_cancelled);
            }
            finishActivity();
        }
    }

    /** Called when the redirect has been handled. */
    public void finishActivity() {
        finishedByRedirect = true;
        ZohoSDK.setChromeTabActivity(null);
        finish();
    }
}
