package com.calvodex.appcreator

import android.app.Activity
import com.zoho.creator.ui.base.interfaces.ComponentUIHelper
import com.zoho.creator.ui.base.interfaces.SignOutCallbackForModule
import com.zoho.creator.ui.base.interfaces.UIProjectHelper

/**
 * The app module's helper for the base module (registered by ZCreatorApplication): it signs the
 * user out for the base module, and its part of every sign-out is ApplicationModuleSignOutCallbackImpl.
 */
class AppModuleUIHelperImpl : UIProjectHelper, ComponentUIHelper {

    override fun signOut(activity: Activity, withoutConfirmation: Boolean) {
        MobileUtil.signOut(activity, false, withoutConfirmation)
    }

    override fun getModuleSignOutHelper(): SignOutCallbackForModule = ApplicationModuleSignOutCallbackImpl
}
