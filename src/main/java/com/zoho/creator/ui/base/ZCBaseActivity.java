package com.zoho.creator.ui.base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The base of the app's activities. An activity may say what it does when the app goes offline
 * or comes back online; its toolbar has the id activityToolBar.
 */
public abstract class ZCBaseActivity extends AppCompatActivity {

    /** False for screens that stay as they are when the app goes offline (the dashboard's settings). */
    private boolean isActivityCanChangeToOfflineMode = true;

    protected void onToggleOfflineAndOnlineMode(boolean isOffline, boolean isChangeMade) {
    }

    /**
     * Switches the screen between offline and online mode; the activity's own handling
     * (onToggleOfflineAndOnlineMode) passes it on to its fragments as it needs.
     */
    public void toggleOfflineAndOnlineMode(boolean isOffline, boolean isChangeMade) {
        onToggleOfflineAndOnlineMode(isOffline, isChangeMade);
    }

    public void setIsActivityCanChangeToOfflineMode(boolean canChange) {
        isActivityCanChangeToOfflineMode = canChange;
    }

    public boolean isActivityCanChangeToOfflineMode() {
        return isActivityCanChangeToOfflineMode;
    }

    /** The activity's toolbar, or null when its layout has none. */
    public Toolbar getActivityToolbar() {
        return findViewById(com.zoho.creator.ui.base.R.id.activityToolBar);
    }
}
