package com.zoho.creator.ui.base.interfaces

import android.content.Context

import com.zoho.creator.framework.user.ZOHOUser

/**
 * A module's part of sign-out: first each module deletes what it keeps for the user, then, once
 * every module has done so, each is told that all are cleared.
 */
interface SignOutCallbackForModule {

    fun handleAppSignOut(context: Context, user: ZOHOUser?)

    fun afterAllModulesCleared(context: Context)
}
