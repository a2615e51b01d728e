package com.calvodex.appcreator

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.zoho.creator.ui.base.ZCFragment

/**
 * The dashboard's option screens. With LOAD_APPLICATION_FILTER_SCREEN it hosts the application
 * filter (ApplicationFilterFragment), which returns the chosen filter and workspace as this
 * activity's result; the extras become the fragment's arguments. Other screens are not part of
 * this app, so the activity closes at once for them.
 */
class DashboardOptionsActivity : com.zoho.creator.ui.base.ZCBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!intent.getBooleanExtra("LOAD_APPLICATION_FILTER_SCREEN", false)) {
            finish()
            return
        }
        setContentView(R.layout.activity_dashboard_options)
        setSupportActionBar(findViewById<Toolbar>(R.id.activityToolBar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        if (savedInstanceState == null) {
            val fragment = ApplicationFilterFragment()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction()
                .replace(R.id.dashboard_options_fragment_container, fragment)
                .commit()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.dashboard_options_fragment_container) as ZCFragment?
        if (fragment?.interceptBackPressed() != true) {
            super.onBackPressed()
        }
    }

    override fun onToggleOfflineAndOnlineMode(isOffline: Boolean, isChangeMade: Boolean) {
    }
}
