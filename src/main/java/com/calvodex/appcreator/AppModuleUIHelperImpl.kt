package com.calvodex.appcreator

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.calvodex.appcreator.sectionlist.ApplicationDashboardActivityKt
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.ui.base.interfaces.ApplicationUIHelper
import com.zoho.creator.ui.base.interfaces.ComponentUIHelper
import com.zoho.creator.ui.base.interfaces.SignOutCallbackForModule
import com.zoho.creator.ui.base.interfaces.UIProjectHelper

/**
 * The app module's helper for the base module (registered by ZCreatorApplication): it signs the
 * user out for the base module, and its part of every sign-out is ApplicationModuleSignOutCallbackImpl;
 * a link to an application opens the application's screen.
 */
class AppModuleUIHelperImpl : UIProjectHelper, ComponentUIHelper, ApplicationUIHelper {

    override fun signOut(activity: Activity, withoutConfirmation: Boolean) {
        MobileUtil.signOut(activity, false, withoutConfirmation)
    }

    override fun getModuleSignOutHelper(): SignOutCallbackForModule = ApplicationModuleSignOutCallbackImpl

    /** The application's screen, which loads its sections. */
    override fun getIntent(activity: AppCompatActivity, zcApplication: ZCApplication): Intent =
        Intent(activity, ApplicationDashboardActivityKt::class.java).putExtra("ZCAPPLICATION", zcApplication)

    override fun getIconResourceForFileDownloadNotification(): Int = R.drawable.app_icon
    override fun isApplicationDashBoardActivity(activity: Activity?): Boolean =
        activity is com.calvodex.appcreator.sectionlist.ApplicationDashboardActivityKt

    /** The application screen's bottom bar (R.id.bottom_bar, when its layout has one) shows again. */
    override fun makeBottomBarVisibileForApplicationDashBoard(activity: Activity?) {
        val bottomBar = activity?.findViewById<android.view.View>(R.id.bottom_bar) as? android.widget.LinearLayout
        bottomBar?.post(ShowBottomBarLayoutRunnable(bottomBar))
    }

    /** The bottom bar hides while a form's keyboard shows (state 2) and shows otherwise. */
    override fun showOrHideBottomBarForApplicationDashBoard(activity: Activity?, state: Int) {
        val bottomBar = activity?.findViewById<android.view.View>(R.id.bottom_bar) ?: return
        bottomBar.visibility = if (state == 2) android.view.View.GONE else android.view.View.VISIBLE
    }
}
