package com.zoho.creator.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.zoho.creator.framework.model.components.ZCComponentType;

import java.io.File;

/**
 * Helpers that the app's screens share: sizes, dialogs, the network state, the activity of each
 * kind of component, and what the app keeps on the device for the signed-in user.
 */
public class ZCBaseUtil {

    public static final boolean IS_ABOVE_LOLLIPOP = android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP;

    private static Context applicationContext;
    private static boolean isAppStarted = false;

    /** Called once by the Application. */
    public static void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setAppStarted(boolean appStarted) {
        isAppStarted = appStarted;
    }

    public static int dp2px(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /** Every screen uses the app's one theme, whatever the application's theme colour. */
    public static void setTheme(int themeColor, Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }

    public static AlertDialog showAlertDialogWithPositiveAndNegativeButtons(Context context, String title, String message, String positiveButtonText) {
        return showAlertDialogWithPositiveAndNegativeButtons(context, title, message, positiveButtonText,
                context.getString(R.string.ui_label_cancel));
    }

    /**
     * Shows the dialog. The buttons only dismiss it until the caller sets its own listeners on
     * them (getAlertDialogButton).
     */
    public static AlertDialog showAlertDialogWithPositiveAndNegativeButtons(Context context, String title, String message,
                                                                            String positiveButtonText, String negativeButtonText) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, null)
                .setNegativeButton(negativeButtonText, null)
                .create();
        dialog.show();
        return dialog;
    }

    public static Button getAlertDialogButton(AlertDialog dialog, int whichButton) {
        return dialog.getButton(whichButton);
    }

    /**
     * The activity that shows a component of the given type. The form, report and page screens
     * are modules of their own, so they are found by name.
     */
    public static Class<?> chooseActivity(ZCComponentType type) {
        String className;
        if (type == ZCComponentType.REPORT) {
            className = "com.zoho.creator.ui.report.base.ReportActivity";
        } else if (type == ZCComponentType.PAGE || type == ZCComponentType.ZML_PAGE) {
            className = "com.zoho.creator.ui.page.PageActivity";
        } else {
            className = "com.zoho.creator.ui.form.FormActivity";
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No screen for " + type, e);
        }
    }

    /** The folder, under the app's storage, that keeps the users' profile pictures. */
    public static String getUserProfilePicFileLocation(Context context) {
        return "profile_pictures";
    }

    /** Deletes the pictures and files that forms took and kept on the device. */
    public static void deleteFormMediaInternalCache(Context context) {
        deleteRecursively(new File(context.getFilesDir(), "zc_media_files_cache"));
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
