package com.zoho.accounts.clientframework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Small helpers of the portal sign-in library.
 */
public final class Util {

    private static final String TAG = "IAMClientSDK";

    /** Opens ChromeTabActivity on the URL; a request code of 0 or more asks the activity for a result. */
    static void startChromeTabActivity(Intent intent, String url, Context context, int requestCode) {
        intent.putExtra(ChromeTabActivity.EXTRA_URL, url);
        if (context instanceof Activity && requestCode >= 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /** The error code that the accounts service named, or general_error for one it does not know. */
    static IAMErrorCodes getErrorCode(String error) {
        if (error != null) {
            for (IAMErrorCodes code : IAMErrorCodes.values()) {
                if (code.name().equals(error)) {
                    return code;
                }
            }
        }
        return IAMErrorCodes.general_error;
    }

    /** no_user, with the reason logged. */
    static IAMErrorCodes getNoUserErrorCode(String reason) {
        Log.w(TAG, reason);
        return IAMErrorCodes.no_user;
    }

    static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** The app's version code; 0 when the package manager does not know the app. */
    @SuppressWarnings("deprecation")
    static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** URL-encodes a value; null stays null. */
    static String encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
