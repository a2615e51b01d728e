package com.zoho.creator.ui.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's activities. Each one says what it does when the app goes offline or
 * comes back online.
 */
public abstract class ZCBaseActivity extends AppCompatActivity {

    protected abstract void onToggleOfflineAndOnlineMode(boolean isOffline, boolean isChangeMade);
}
