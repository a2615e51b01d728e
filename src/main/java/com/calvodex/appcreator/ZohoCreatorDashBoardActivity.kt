package com.calvodex.appcreator

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCFragment

/**
 * The dashboard: the screen that the user reaches after signing in. It hosts the application
 * grid (CreatorDashboardFragment) under the app's toolbar, with the bottom bar's way to the
 * favourites below it, hands the grid the back press and the
 * offline/online switch, and shows a message that came with a notification.
 */
class ZohoCreatorDashBoardActivity : InAppUpdateActivity() {

    /** Whether the dialog about paused file downloads is showing. */
    var isFileDownloadDialogShown = false

    private var customMessageFromNotification: String? = null
    private var rateUsMessage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileUtil.setZCThemeForDashboardTheme()
        setContentView(R.layout.activity_zoho_creator_dashboard)
        val toolbar = findViewById<Toolbar>(R.id.activityToolBar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<View>(R.id.dashboard_bottom_bar_favorites).setOnClickListener {
            startActivity(Intent(this, DashboardOptionsActivity::class.java)
                .putExtra("LOAD_SCREEN", DashboardOptionsActivity.LOAD_SCREEN_OPTIONS))
        }
        if (savedInstanceState == null) {
            val fragment = CreatorDashboardFragment()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction()
                .replace(R.id.dashboard_fragment_container, fragment)
                .commit()
        }
    }

    /** Back on the dashboard: a default workspace chosen in the settings meanwhile is loaded. */
    override fun onRestart() {
        super.onRestart()
        (getDashboardFragment() as? CreatorDashboardFragment)?.refreshAppListIfNecessary()
    }

    private fun getDashboardFragment(): ZCFragment? =
        supportFragmentManager.findFragmentById(R.id.dashboard_fragment_container) as ZCFragment?

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (getDashboardFragment()?.interceptBackPressed() != true) {
            super.onBackPressed()
        }
    }

    override fun onToggleOfflineAndOnlineMode(isOffline: Boolean, isChangeMade: Boolean) {
        getDashboardFragment()?.onToggleOfflineAndOnlineMode(isOffline, isChangeMade)
    }

    /** Shows or hides the bottom bar (hidden while the toolbar search has the keyboard). */
    fun toggleBottomBarVisibility(isVisible: Boolean) {
        findViewById<LinearLayout>(R.id.activity_Dashboard_Bottom_Bar_Layout)?.visibility =
            if (isVisible) View.VISIBLE else View.GONE
    }

    fun setCustomMessageToShownToUserFromNotification(message: String?) {
        customMessageFromNotification = message
    }

    fun setRateUsMessage(message: String) {
        rateUsMessage = message
    }

    /**
     * Shows the message that came with a notification (a custom message, else a rate-us
     * message); false when there is none to show.
     */
    fun showAlertDialogForMessageFromNotification(): Boolean {
        val message = customMessageFromNotification.takeUnless { it.isNullOrEmpty() }
            ?: rateUsMessage.takeUnless { it.isNullOrEmpty() }
            ?: return false
        customMessageFromNotification = null
        rateUsMessage = null
        ZCBaseUtil.showAlertDialog(this, message, "")
        return true
    }

    fun showPendingAppUpdateAlertIfAny() {
        showPendingAppUpdateAlert()
    }

    companion object {
        /** Whether a notification's message was already shown in this run of the app. */
        @JvmStatic
        var isCustomMessageShownToUser = false
    }
}
