/*
 * Stand-in for the PIN-lock library's AppLock: only the members that the app calls. The passcode
 * and the fingerprint choice are kept in the app's default preferences ("PASSCODE", which the
 * app's lifecycle tracker checks, and "FINGERPRINT_AUTH_ENABLED").
 */
package com.github.orangegangsters.lollipin.lib.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppLock {

    private static final String PASSCODE = "PASSCODE";
    private static final String FINGERPRINT = "FINGERPRINT_AUTH_ENABLED";

    private final SharedPreferences preferences;

    AppLock(Context context, Class<?> lockActivityClass) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Sets the PIN; null removes it and so unlocks the app. */
    public void setPasscode(String passcode) {
        if (passcode == null) {
            preferences.edit().remove(PASSCODE).apply();
        } else {
            preferences.edit().putString(PASSCODE, passcode).apply();
        }
    }

    public String getPasscode() {
        return preferences.getString(PASSCODE, null);
    }

    public boolean isFingerprintAuthEnabled() {
        return preferences.getBoolean(FINGERPRINT, false);
    }

    public void setFingerprintAuthEnabled(boolean enabled) {
        preferences.edit().putBoolean(FINGERPRINT, enabled).apply();
    }
}
