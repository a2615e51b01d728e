package com.calvodex.appcreator.sectionlist

import android.os.Bundle

import com.calvodex.appcreator.R
import com.zoho.creator.ui.base.ZCBaseActivity

/**
 * An application's own screen: its sections and components (the drawer and the one-column list
 * come into the build with the work on opening an application).
 */
class ApplicationDashboardActivityKt : ZCBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_application_dashboard)
    }

    override fun onToggleOfflineAndOnlineMode(isOffline: Boolean, isChangeMade: Boolean) {
    }
}
