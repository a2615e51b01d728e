package com.calvodex.appcreator;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.ZCSection;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.utils.ZCFileUtil;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.SignOutUtil;

/**
 * The app's own settings and the state it keeps between its screens.
 */
public class MobileUtil {

    /** The user signs in through OAuth on the first screen. */
    public static final boolean IS_COMPLETE_OAUTH_FLOW = true;

    private static boolean isFromSplash = false;

    /** This build is the app creator, not the bookings service. */
    public static boolean isBookingsService() {
        return false;
    }

    /** Connections (job 12) are part of this build, so sign-in asks for their scope. */
    public static boolean isConnectionsFeatureEnabled() {
        return true;
    }

    public static void setIsFromSplash(boolean fromSplash) {
        isFromSplash = fromSplash;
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
     * Signs the user out through the OAuth provider, then clears the local session and closes
     * the activity.
     * @param retainProgressBar keep the progress dialog showing after sign-out (dismissed otherwise)
     * @param shouldCheckNetwork skip the confirmation dialog and go on only with a network
     */
    public static void signOut(Activity activity, boolean retainProgressBar, boolean shouldCheckNetwork) {
        SignOutUtil.INSTANCE.signOut(activity, null, shouldCheckNetwork, null, !retainProgressBar,
                new MobileUtil$24(activity, retainProgressBar, null));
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
}
