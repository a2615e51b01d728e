package com.calvodex.appcreator;

import java.util.concurrent.TimeUnit;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.ZCSection;
import com.zoho.creator.framework.model.ZCTheme;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.user.ZOHOUser;
import com.zoho.creator.framework.utils.ZCFileUtil;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.SignOutUtil;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.ZCBaseUtilKt;

/**
 * The app's own settings and the state it keeps between its screens.
 */
public class MobileUtil {

    /** The user signs in through OAuth on the first screen. */
    public static final boolean IS_COMPLETE_OAUTH_FLOW = true;

    private static boolean isFromSplash = false;
    private static boolean isFromLogin = false;

    /** This build is the app creator, not the bookings service. */
    public static boolean isBookingsService() {
        return false;
    }

    /** Connections are part of this build, so sign-in asks for their scope. */
    public static boolean isConnectionsFeatureEnabled() {
        return true;
    }

    public static void setIsFromSplash(boolean fromSplash) {
        isFromSplash = fromSplash;
    }

    /** The dashboard was opened by the splash screen in this run (its first-load dialogs show once). */
    public static boolean isFromSplash() {
        return isFromSplash;
    }

    public static void setIsFromLogin(boolean fromLogin) {
        isFromLogin = fromLogin;
    }

    public static boolean isFromLogin() {
        return isFromLogin;
    }

    /** The theme colour type of the app's screens (the app has one theme, see ZCBaseUtil.setTheme). */
    public static int getThemeColorType() {
        return 1;
    }

    /** The app's privacy policy, as the privacy settings link opens it. */
    public static String getPrivacyPolicyURL() {
        return ZCBaseUtil.getCreatorServerDomainWithPrefix() + "/privacy.html";
    }

    /** Opens the address in the browser (a custom tab where the device has one). */
    public static void openChromeTab(Activity activity, String url) {
        ZCBaseUtil.loadURLInChromeTab(activity, null, url, null, false, -1);
    }

    /** At sign-out (isSignOut) the user's count of night-time openings is removed. */
    public static void checkAndIncrementCountForAccessingAppInNight(Context context, boolean isSignOut) {
        context.getSharedPreferences("NightAccess", Context.MODE_PRIVATE).edit().remove("NIGHT_ACCESS_COUNT").apply();
    }

    /** At sign-out (isSignOut) the note that the user was told about the multi-window mode is removed. */
    public static boolean checkAndNotifyMultiWindowModePref(Context context, boolean isSignOut) {
        context.getSharedPreferences("MultiWindowMode", Context.MODE_PRIVATE).edit().remove("MULTI_WINDOW_MODE_NOTIFIED").apply();
        return false;
    }

    /** This build is not the work app. */
    public static boolean isWorkApp() {
        return false;
    }

    /** The dashboard's look: dark title and icons on the white toolbar. */
    public static void setZCThemeForDashboardTheme() {
        ZCTheme.setDashBoardTheme("#222222", "#555555");
    }

    /** True when the device is rooted: an su binary lies in one of the system's binary folders. */
    public static boolean checkDeviceRootedIfRequired(Activity activity) {
        for (String folder : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            if (new File(folder + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Warns that the device is rooted; the screen goes on loading when the user closes the
     * warning. True when the warning is showing.
     */
    public static boolean showAlertDialogForRootedDevice(Activity activity, final Function0<Unit> onDismiss) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.rooted_device_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ui_label_ok, (dialog, which) -> onDismiss.invoke())
                .show();
        return true;
    }

    /** The language that the user picked for the application, if any. */
    public static String getUserSelectedLanguageFromSharedPreferences(Activity activity, ZCApplication application) {
        if (activity == null) {
            return null;
        }
        return activity.getSharedPreferences("USER_SELECTED_LANGUAGE", Context.MODE_PRIVATE)
                .getString(application.getAppLinkName() + "_" + application.getAppOwner(), null);
    }

    /**
     * The language to show the application in ("fr_FR"): the user's choice, else the
     * application's default translation, else the given default.
     */
    public static String getLanguageCode(ZCApplication application, String defaultLanguage, Activity activity) {
        String selected = getUserSelectedLanguageFromSharedPreferences(activity, application);
        if (selected != null && !selected.isEmpty()) {
            return selected;
        }
        if (application.getTranslation() != null && !application.getTranslation().getDefaultChoice().isEmpty()) {
            return application.getTranslation().getDefaultChoice();
        }
        return defaultLanguage;
    }

    /** Records which language an application was opened in (analytics are not part of this build). */
    public static void addTranslationEvent(Activity activity, String sectionLanguage, String language,
                                           String appLinkName, String appOwner) {
        Log.d("Translation", appOwner + "/" + appLinkName + ": " + language + " (" + sectionLanguage + ")");
    }

    /** Switches the app's resources to the application's language. */
    public static void changeLang(String languageCode, Activity activity, ZCApplication application) {
        if (activity != null) {
            changeLang(languageCode, activity);
        }
    }

    /**
     * Schedules AutoSyncWorker, which stores the offline components afresh from the server, as
     * the unique WorkManager task of the given name: every intervalInSeconds when periodic (then
     * only for components already stored offline), else once after that delay. A task already
     * scheduled under the name is kept.
     */
    public static void createOfflineFormAccessSchedule(Context context, boolean isPeriodic, int intervalInSeconds,
                                                       String preferenceName) {
        Data inputData = new Data.Builder().putBoolean("EXECUTE_FOR_OLD_ENTRIES", isPeriodic).build();
        WorkManager workManager = WorkManager.getInstance(context);
        if (isPeriodic) {
            workManager.enqueueUniquePeriodicWork(preferenceName, ExistingPeriodicWorkPolicy.KEEP,
                    new PeriodicWorkRequest.Builder(AutoSyncWorker.class, intervalInSeconds, TimeUnit.SECONDS)
                            .setInputData(inputData).build());
        } else {
            workManager.enqueueUniqueWork(preferenceName, ExistingWorkPolicy.KEEP,
                    new OneTimeWorkRequest.Builder(AutoSyncWorker.class)
                            .setInitialDelay(intervalInSeconds, TimeUnit.SECONDS).setInputData(inputData).build());
        }
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether a service of the given class of this app is running. */
    @SuppressWarnings("deprecation")
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records an exception that the app recovered from. The analytics library is not part of
     * this build, so it goes to the log under the given label.
     */
    public static void addJAnalyticsNonFatalException(String label, Exception exception) {
        Log.e("NonFatal", label, exception);
    }

    /** Forgets what the signed-out user had open. */
    public static void logOut() {
        ZOHOCreator.INSTANCE.setCurrentApplication(null);
        ZOHOCreator.INSTANCE.setCurrentComponent(null);
        isFromSplash = false;
    }

    public static void deleteStoredFiles(Context context) {
        ZCFileUtil.INSTANCE.deleteStoredFiles(context);
    }

    /** No component counts as opened any more, so server errors are reported as they come. */
    public static void deleteAccessedComponents(Context context) {
        ZOHOCreator.accessedComponents = false;
    }

    /** Told how a sign-out that was started with it ended; gets the progress dialog if retained. */
    public interface StageEnvSignoutCallback {
        void onLogoutSuccess(AlertDialog progressDialog);

        void onLogoutFailed(AlertDialog progressDialog);
    }

    /**
     * Signs the user out through the OAuth provider (which revokes the token), then clears the
     * local session: every module deletes what it keeps for the user (ZCBaseUtilKt.signOutSync,
     * which calls each registered module's sign-out helper). The sign-in screen then starts in a
     * new task, in place of every screen of the signed-out user.
     * @param retainProgressBar keep the progress dialog showing after sign-out (dismissed otherwise)
     * @param shouldCheckNetwork skip the confirmation dialog and go on only with a network
     */
    public static void signOut(Activity activity, boolean retainProgressBar, boolean shouldCheckNetwork) {
        SignOutUtil.INSTANCE.signOut(activity, null, shouldCheckNetwork, null, !retainProgressBar,
                new SignOutCallback(activity, retainProgressBar, new StageEnvSignoutCallback() {
                    @Override
                    public void onLogoutSuccess(AlertDialog progressDialog) {
                        showSignInAfterSignOut(activity, progressDialog);
                    }

                    @Override
                    public void onLogoutFailed(AlertDialog progressDialog) {
                        showSignInAfterSignOut(activity, progressDialog);
                    }
                }));
    }

    /** The local part of sign-out, once the provider has answered, and the sign-in screen. */
    private static void showSignInAfterSignOut(Activity activity, AlertDialog progressDialog) {
        ZCBaseUtilKt.INSTANCE.signOutSync(activity);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Intent intent = new Intent(activity, SplashScreenForOnPremise.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Switches the app's resources to the given language. */
    public static void changeLang(String languageCode, Activity activity) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(activity.getResources().getConfiguration());
        configuration.setLocale(locale);
        activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
    }

    /**
     * The application's sections as the dashboard opens them. With a network, its components are
     * noted in the records database, so that the dashboard's search finds the application by
     * them. Without one, only the components stored offline are kept, and the sections left
     * without any are dropped.
     */
    public static List<ZCSection> doWorkOnComponentsForOfflineAndReturnSectionList(boolean isNetworkAvailable, ZCApplication zcApplication, List<ZCSection> sectionList) {
        ZCRecordsDBHelper recordsDBHelper = ZOHOCreator.INSTANCE.getRecordDBHelper();
        if (recordsDBHelper == null) {
            return sectionList;
        }
        if (isNetworkAvailable) {
            recordsDBHelper.storeComponentsInfoInTable(zcApplication, sectionList);
            return sectionList;
        }
        String appOwner = zcApplication.getAppOwner() != null ? zcApplication.getAppOwner() : "";
        String appLinkName = zcApplication.getAppLinkName() != null ? zcApplication.getAppLinkName() : "";
        List<String> offlineLinkNames = recordsDBHelper.getOfflinedApplicationSectionLinkNames(appOwner, appLinkName, false);
        List<ZCSection> offlineSections = new ArrayList<>();
        if (offlineLinkNames == null) {
            return offlineSections;
        }
        for (ZCSection section : sectionList) {
            List<ZCComponent> offlineComponents = new ArrayList<>();
            for (ZCComponent component : section.getComponents()) {
                if (offlineLinkNames.contains(component.getComponentLinkName())) {
                    offlineComponents.add(component);
                }
            }
            if (!offlineComponents.isEmpty()) {
                section.setComponents(offlineComponents);
                offlineSections.add(section);
            }
        }
        return offlineSections;
    }

    /** True once the user has been shown the offline setup in the settings ("OFFLINE_SETUP" preferences). */
    public static boolean isOfflineSetupFlowNotified(Context context) {
        return context.getSharedPreferences("OFFLINE_SETUP", Context.MODE_PRIVATE).getBoolean("IS_OFFLINE_SETUP_FLOW_NOTIFIED", false);
    }

    /** The OfflineService sending the offline entries, or null when none runs. */
    public static OfflineService getOfflineService() {
        return OfflineService.runningService;
    }

    /**
     * Starts the offline setup's syncing service, which runs the downloads, and binds to it when a
     * component set up for offline still waits for its download.
     */
    public static void initializeAndStartOfflineSyncingServiceIfRequired(Context context) {
        ZCRecordsDBHelper recordsDBHelper = ZOHOCreator.INSTANCE.getRecordDBHelper();
        if (recordsDBHelper != null && recordsDBHelper.isOfflineSetupIsPendingForAnyComponent(null)) {
            context.startService(new Intent(context, OfflineComponentSyncingService.class));
            OfflineComponentSyncingServiceApplicationBindingHelper.INSTANCE.bindToOfflineService();
        }
    }

    /** Starts the offline reports' file download again when some download is paused and the service is not running. */
    public static void restartServiceFroDownload(Context context, boolean isFromNetworkChange, boolean showNotification) {
        ZCRecordsDBHelper recordsDBHelper = ZOHOCreator.INSTANCE.getRecordDBHelper();
        if (recordsDBHelper != null && !isMyServiceRunning(com.zoho.creator.ui.report.base.FileDownloadService.class, context)
                && !recordsDBHelper.getFileDownloadPausedViewTableNamesInfo().isEmpty()) {
            context.startService(new Intent(context, com.zoho.creator.ui.report.base.FileDownloadService.class));
        }
    }

    /**
     * Sign-out callback: once the sign-out dialog exists, logs out through the OAuth provider and
     * hands the result to the runnables on the main thread.
     */
    private static final class SignOutCallback implements SignOutUtil.Callback {
        final Context context;
        final MobileUtil.StageEnvSignoutCallback stageEnvSignoutCallback;
        final boolean retainProgressBar;

        SignOutCallback(Context context, boolean retainProgressBar, MobileUtil.StageEnvSignoutCallback stageEnvSignoutCallback) {
            this.context = context;
            this.retainProgressBar = retainProgressBar;
            this.stageEnvSignoutCallback = stageEnvSignoutCallback;
        }

        @Override
        public void onPostExecute(AlertDialog alertDialog) {
            CreatorOAuthUtil.getOAuthProvider().logOutFromApp(this.context, new SignOutLogoutListener(this, alertDialog));
        }

        @Override
        public void doInBack() {
        }

        /**
         * Local cleanup run after both successful and failed logout: clears the OAuth cache, restores
         * the device language, drops credentials, wipes stored stage details and resets stage
         * configuration.
         */
        final void doLogoutSuccess() {
            if (ZOHOCreator.INSTANCE.getZCOAuthHelper() instanceof OAuthHelperImplementation) {
                ((OAuthHelperImplementation) ZOHOCreator.INSTANCE.getZCOAuthHelper()).clearCache();
            }
            // The context must be an Activity here; the runnables also cast it to finish it.
            MobileUtil.changeLang(ZOHOCreator.getDeviceLocale().getLanguage(), (Activity) this.context);
            ZOHOUser.setUserCredentialNull();
            SharedPreferencesUtil.INSTANCE.getSharedPreferencesObj("PlatformApp_StageEnvDetails").edit().clear().apply();
            ZOHOCreator.INSTANCE.setCustomSocketFactoryIfRequired(true);
            ZCAppConfiguration.resetStageEnvironmentConfiguration(this.context);
        }
    }

    private static class SignOutLogoutListener implements CreatorOAuthProvider.OAuthLogoutListener {
        final SignOutCallback signOutCallback;
        final AlertDialog alertDialog;

        SignOutLogoutListener(SignOutCallback signOutCallback, AlertDialog alertDialog) {
            this.signOutCallback = signOutCallback;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onLogoutSuccess() {
            // Posted to the main looper because the runnables dismiss dialogs and finish the activity,
            // which must happen on the UI thread.
            new Handler(Looper.getMainLooper()).post(new LogoutSuccessRunnable(this));
        }

        @Override
        public void onLogoutFailed() {
            new Handler(Looper.getMainLooper()).post(new LogoutFailedRunnable(this));
        }
    }

    private static class LogoutSuccessRunnable implements Runnable {
        final SignOutLogoutListener logoutListener;

        LogoutSuccessRunnable(SignOutLogoutListener logoutListener) {
            this.logoutListener = logoutListener;
        }

        @Override
        public void run() {
            this.logoutListener.signOutCallback.doLogoutSuccess();
            AlertDialog alertDialogToDismiss = this.logoutListener.alertDialog;
            // When the dialog is not retained it is dismissed here and the listener gets null;
            // otherwise the listener gets the dialog still showing.
            if (!this.logoutListener.signOutCallback.retainProgressBar && alertDialogToDismiss != null) {
                alertDialogToDismiss.dismiss();
                alertDialogToDismiss = null;
            }
            if (this.logoutListener.signOutCallback.stageEnvSignoutCallback != null) {
                this.logoutListener.signOutCallback.stageEnvSignoutCallback.onLogoutSuccess(alertDialogToDismiss);
                return;
            }
            ((Activity) this.logoutListener.signOutCallback.context).finish();
        }
    }

    private static class LogoutFailedRunnable implements Runnable {
        final SignOutLogoutListener logoutListener;

        LogoutFailedRunnable(SignOutLogoutListener logoutListener) {
            this.logoutListener = logoutListener;
        }

        @Override
        public void run() {
            // A failed logout still runs the same local cleanup as success, so credentials and stage
            // settings are cleared either way.
            this.logoutListener.signOutCallback.doLogoutSuccess();
            AlertDialog alertDialogToDismiss = this.logoutListener.alertDialog;
            if (!this.logoutListener.signOutCallback.retainProgressBar && alertDialogToDismiss != null) {
                alertDialogToDismiss.dismiss();
                alertDialogToDismiss = null;
            }
            if (this.logoutListener.signOutCallback.stageEnvSignoutCallback != null) {
                this.logoutListener.signOutCallback.stageEnvSignoutCallback.onLogoutFailed(alertDialogToDismiss);
                return;
            }
            // Only reached with no listener; this closes the dialog when it was retained above, before
            // the activity finishes.
            if (this.logoutListener.alertDialog != null) {
                this.logoutListener.alertDialog.dismiss();
            }
            ((Activity) this.logoutListener.signOutCallback.context).finish();
        }
    }
}
