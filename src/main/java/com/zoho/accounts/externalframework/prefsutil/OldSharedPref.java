/*
 * Reads and deletes single string keys in the older preference file; NewSharedPref.migrateIfNeeded
 * copies each value it finds here and then removes it.
 */
package com.zoho.accounts.externalframework.prefsutil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where earlier versions of the SDK kept the account data.
 */
public class OldSharedPref {

    private final SharedPreferences preferences;

    public OldSharedPref(Context context) {
        preferences = context.getSharedPreferences("com.zoho.accounts", Context.MODE_PRIVATE);
    }

    String get(String key) {
        // Null means the key is absent.
        return preferences.getString(key, null);
    }

    void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
