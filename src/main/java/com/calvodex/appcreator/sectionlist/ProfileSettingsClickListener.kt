/*
 * Handles a tap on the profile settings entry. It opens DashboardOptionsActivity on its settings
 * screen, with extras marking the launch as coming from components and from the profile popup. It
 * then closes the profile overlay through the given DismissProfileLayout.
 */
package com.calvodex.appcreator.sectionlist

import android.content.Intent
import android.view.View

import com.calvodex.appcreator.DashboardOptionsActivity
import com.calvodex.appcreator.MobileUtil
import com.zoho.creator.ui.base.ZCCustomTextView

internal class ProfileSettingsClickListener(private val activity:ApplicationDashboardActivityKt,private val settingsTextView:ZCCustomTextView,private val dismissProfileLayout:DismissProfileLayout): View.OnClickListener {
    override fun onClick(v: View) {

        // Unless the offline setup flow has been notified, the settings text's compound drawables
        // are cleared 500 ms later, after the new activity has been started.
        if (!MobileUtil.isOfflineSetupFlowNotified(activity)) {
            settingsTextView.postDelayed(Runnable {
                settingsTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    null
                )
            }, 500)
        }
        val intent = Intent(activity, DashboardOptionsActivity::class.java)
        intent.putExtra("LOAD_SCREEN", DashboardOptionsActivity.LOAD_SCREEN_SETTINGS)
        intent.putExtra("FROM_COMPONENTS", true)
        intent.putExtra("FROM_PROFILE_POPUP", true)
        activity.startActivity(
            intent
        )
        dismissProfileLayout()
    }
}
