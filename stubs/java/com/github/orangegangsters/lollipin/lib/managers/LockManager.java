/*
 * Stand-in for the PIN-lock library's LockManager (no registry here serves the library): only the
 * members that the app calls. It holds the app's one AppLock.
 */
package com.github.orangegangsters.lollipin.lib.managers;

import android.content.Context;

public class LockManager<T extends AppLockActivity> {

    private static LockManager<?> instance;

    private AppLock appLock;

    @SuppressWarnings("rawtypes")
    public static synchronized LockManager getInstance() {
        if (instance == null) {
            instance = new LockManager<>();
        }
        return instance;
    }

    /** Locks the app with the given PIN screen. */
    public void enableAppLock(Context context, Class<T> lockActivityClass) {
        appLock = new AppLock(context.getApplicationContext(), lockActivityClass);
    }

    public AppLock getAppLock() {
        return appLock;
    }
}
