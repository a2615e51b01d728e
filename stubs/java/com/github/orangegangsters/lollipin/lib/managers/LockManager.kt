/*
 * Stand-in for the PIN-lock library's LockManager (no registry here serves the library): only the
 * members that the app calls. It holds the app's one AppLock. Written in Kotlin with an `out`
 * type parameter so that the one instance serves both `LockManager.getInstance()` and a
 * `LockManager<CustomPinActivity>` declared by a caller.
 */
package com.github.orangegangsters.lollipin.lib.managers

import android.content.Context

class LockManager<out T : AppLockActivity> private constructor() {

    /** The app's lock; set by enableAppLock, which the Application calls at start. */
    lateinit var appLock: AppLock
        private set

    /** Locks the app with the given PIN screen. */
    fun enableAppLock(context: Context, lockActivityClass: Class<out AppLockActivity>) {
        appLock = AppLock(context.applicationContext, lockActivityClass)
    }

    companion object {
        private val instance = LockManager<Nothing>()

        @JvmStatic
        fun getInstance(): LockManager<Nothing> = instance
    }
}
