package com.zoho.accounts.externalframework.prefsutil;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * Where the SDK keeps the account data (the token answer under "com.zoho.accounts.data").
 */
public class NewSharedPref {

    private final SharedPreferences preferences;

    public NewSharedPref(Context context) {
        preferences = context.getSharedPreferences("com.zoho.accounts.store", Context.MODE_PRIVATE);
    }

    /** Stores the value; null removes the key. */
    public void setIntoStoredPref(String key, String value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    public String getFromStoredPref(String key) {
        return getFromStoredPref(key, null);
    }

    public String getFromStoredPref(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /** Moves the given keys from the old store, where this store does not have them yet. */
    public void migrateIfNeeded(OldSharedPref oldSharedPref, List<String> keys) {
        for (String key : keys) {
            String oldValue = oldSharedPref.get(key);
            if (oldValue != null) {
                if (getFromStoredPref(key) == null) {
                    setIntoStoredPref(key, oldValue);
                }
                oldSharedPref.remove(key);
            }
        }
    }
}
