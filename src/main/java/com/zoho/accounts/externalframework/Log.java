/*
 * Writes the SDK's messages to the Android log under one tag: errors at error level, info at info
 * level, network traces at debug level.
 */
package com.zoho.accounts.externalframework;

/**
 * The SDK's log lines, under one tag.
 */
public final class Log {

    private static final String TAG = "AccountsSDK";

    public static void e(String message) {
        // String.valueOf logs a null message as the text "null".
        android.util.Log.e(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        android.util.Log.i(TAG, String.valueOf(message));
    }

    public static void networkLog(String message) {
        android.util.Log.d(TAG, String.valueOf(message));
    }
}
