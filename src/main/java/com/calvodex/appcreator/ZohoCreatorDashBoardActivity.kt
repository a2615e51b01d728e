package com.calvodex.appcreator

import android.os.Bundle

import com.zoho.creator.ui.base.ZCBaseActivity

/**
 * The dashboard: the screen that the user reaches after signing in. It hosts the application
 * list (CreatorDashboardFragment, which comes into the build with the dashboard's own work).
 */
class ZohoCreatorDashBoardActivity : ZCBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zoho_creator_dashboard)
    }

    override fun onToggleOfflineAndOnlineMode(isOffline: Boolean, isChangeMade: Boolean) {
    }
}
