/*
 * Stores and reads single string values in one private SharedPreferences file that both methods
 * open by the same name, hiding failures so callers never see an exception.
 */
package com.zoho.accounts.clientframework;

import android.content.Context;

class PrefHelper {

    private static final String PREF_FILE_NAME = "iam-internal-client-portal-oauthlib.properties";

    static void setIntoStoredPref(Context context, String key, String value) {
        try {
            // apply() queues the write to disk without waiting, and any exception on the way is
            // dropped, so a failed write is silent to the caller.
            context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(key, value)
                    .apply();
        } catch (Exception ignore) {
        }
    }

    static String getFromStoredPref(Context context, String key) {
        try {
            // Returns null when the key is absent and also when a NullPointerException occurs, as
            // with a null context.
            return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
                    .getString(key, null);
        } catch (NullPointerException ignore) {
        }
        return null;
    }

}
