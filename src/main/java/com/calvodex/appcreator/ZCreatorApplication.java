package com.calvodex.appcreator;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.ZCBaseUtil;

/**
 * The app's Application: sets up the framework (build configuration, sign-in, records database)
 * before the first screen, and turns the deep-link entry on and off.
 */
public class ZCreatorApplication extends Application {

    public static ZCreatorApplication delegate;

    /** The scopes that a sign-in asks for. */
    public String oAuthScopes;
    /** The scopes asked for on a development setup. */
    public String devOAuthScopes;

    @Override
    public void onCreate() {
        super.onCreate();
        delegate = this;
        oAuthScopes = ZCreatorApplicationExtension.getOAuthScopes(this);
        devOAuthScopes = ZCreatorApplicationExtension.getOAuthScopes(this, 1);
        ZCBaseUtil.setApplicationContext(this);
        ZOHOCreator.INSTANCE.init(this, ZCreatorApplicationExtension.provideBuildConfigurationInstance(this),
                null, new OAuthHelperImplementation(this));
        ZOHOCreator.INSTANCE.setRecordsDBHelper(new RecordsDBHelper(this));
    }

    /** Links that open the app are handled by the deep-link entry while it is enabled. */
    public void enableDeepLinkingIntentFilter() {
        setDeepLinkingEntryState(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public void disableDeepLinkingIntentFilter() {
        setDeepLinkingEntryState(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private void setDeepLinkingEntryState(int state) {
        getPackageManager().setComponentEnabledSetting(
                new ComponentName(this, getPackageName() + ".DeepLinkingEntry"), state, PackageManager.DONT_KILL_APP);
    }
}
