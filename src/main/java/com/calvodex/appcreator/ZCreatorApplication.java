package com.calvodex.appcreator;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import androidx.work.Configuration;

import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.ZCBaseDelegate;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.interfaces.ApplicationUIHelper;
import com.zoho.creator.ui.base.interfaces.ComponentUIHelper;
import com.zoho.creator.ui.base.interfaces.UIProjectHelper;

/**
 * The app's Application: sets up the framework (build configuration, sign-in, records database),
 * the app module's helpers and the PIN lock before the first screen, and turns the deep-link entry on and off.
 * WorkManager (AutoSyncWorker) starts on its first use with getWorkManagerConfiguration.
 */
public class ZCreatorApplication extends Application implements Configuration.Provider {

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
                new MobileInterfaceImpl(this), new OAuthHelperImplementation(this));
        ZOHOCreator.INSTANCE.setRecordsDBHelper(new RecordsDBHelper(this));
        // Connectivity changes reach only receivers registered at run time (API 24 and later).
        registerReceiver(new NetworkChangeReceiver(), new android.content.IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // The app module's part for the base module: its sign-out (UIProjectHelper) and the
        // cleanup of what it keeps for the user when the user signs out (ComponentUIHelper).
        AppModuleUIHelperImpl appModuleHelper = new AppModuleUIHelperImpl();
        ZCBaseDelegate.setHelper(UIProjectHelper.class, appModuleHelper);
        ZCBaseDelegate.setHelper(ComponentUIHelper.class, appModuleHelper);
        ZCBaseDelegate.setHelper(ApplicationUIHelper.class, appModuleHelper);
        // The page module: pages open in PageActivity, their iframes and popups, printing.
        ZCBaseDelegate.setHelper(com.zoho.creator.ui.base.interfaces.PageModuleUIHelper.class, new com.zoho.creator.ui.page.PageModuleUIHelperImpl());
        // The form module: the connection form of a connection's authorization parameters.
        ZCBaseDelegate.setHelper(com.zoho.creator.ui.base.interfaces.FormModuleUIHelper.class, new com.zoho.creator.ui.form.FormModuleUIHelperImpl());
        // The report module: a record's details, print and PDF from links, a page's report reloaded.
        ZCBaseDelegate.setHelper(com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper.class, new com.zoho.creator.ui.report.base.ReportModuleUIHelperImpl());
        // The PIN lock: CustomPinActivity is its screen, shown when the app comes to the
        // foreground with a PIN set.
        LockManager.getInstance().enableAppLock(this, CustomPinActivity.class);
        registerActivityLifecycleCallbacks(new AppLifecycleTracker());
        CustomerPortalUtil.INSTANCE.restoreStoredPortal(this);
        // Files that an older version downloaded into the shared folders move into the app's own.
        com.zoho.creator.ui.base.StorageMigration.INSTANCE.runScopedStorageMigrationAsync(this);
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

    /** WorkManager's default configuration, for its start on first use. */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
