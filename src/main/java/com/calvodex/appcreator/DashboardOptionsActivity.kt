package com.calvodex.appcreator

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.zoho.creator.ui.base.ZCFragment

/**
 * The dashboard's option screens. With LOAD_APPLICATION_FILTER_SCREEN it hosts the application
 * filter (ApplicationFilterFragment), which returns the chosen filter and workspace as this
 * activity's result. With LOAD_SCREEN LOAD_SCREEN_OPTIONS it hosts DashboardOptionsFragment: the
 * offline entries at POSITION 2, else the favourites list. The extras become the fragment's
 * arguments. With LOAD_SCREEN LOAD_SCREEN_SETTINGS (the section list's profile and settings links)
 * it hosts the settings list (SettingsListFragment). With LOAD_SCREEN
 * LOAD_SCREEN_NOTIFICATIONS (the drawer's notification icon) it hosts the notification list
 * (NotificationListFragment). With LOAD_SCREEN LOAD_SCREEN_GALLERY (the dashboard's add item) it
 * hosts the gallery (GalleryFragment), which returns the picked application. Other screens are
 * not part of this app, so the activity closes at once for them.
 */
class DashboardOptionsActivity : com.zoho.creator.ui.base.ZCBaseActivity() {

    companion object {
        /** The favourites and offline screen; POSITION 2 opens it at the offline entries. */
        const val LOAD_SCREEN_OPTIONS = 101

        /** The position of the offline entries, as the dashboard's offline banner opens them. */
        const val POSITION_OFFLINE = 2

        /** The notification list, as the drawer's notification icon opens it. */
        const val LOAD_SCREEN_NOTIFICATIONS = 102

        /** The gallery, as the dashboard's add item opens it for a result. */
        const val LOAD_SCREEN_GALLERY = 103

        /** The settings, as the section list's profile popup and drawer open them. */
        const val LOAD_SCREEN_SETTINGS = 105

        /** The intent that opens the offline entries, as the offline row and the sync notification start it. */
        @JvmStatic
        fun getIntentForOffline(context: Context?): Intent {
            val intent = Intent(context, DashboardOptionsActivity::class.java)
            intent.putExtra("LOAD_SCREEN", LOAD_SCREEN_OPTIONS)
            intent.putExtra("POSITION", POSITION_OFFLINE)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragment: Fragment = when {
            intent.getBooleanExtra("LOAD_APPLICATION_FILTER_SCREEN", false) -> ApplicationFilterFragment()
            intent.getIntExtra("LOAD_SCREEN", -1) == LOAD_SCREEN_OPTIONS -> DashboardOptionsFragment()
            intent.getIntExtra("LOAD_SCREEN", -1) == LOAD_SCREEN_NOTIFICATIONS -> NotificationListFragment()
            intent.getIntExtra("LOAD_SCREEN", -1) == LOAD_SCREEN_SETTINGS -> SettingsListFragment()
            intent.getIntExtra("LOAD_SCREEN", -1) == LOAD_SCREEN_GALLERY -> GalleryFragment()
            else -> {
                finish()
                return
            }
        }
        setContentView(R.layout.activity_dashboard_options)
        setSupportActionBar(findViewById<Toolbar>(R.id.activityToolBar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        if (savedInstanceState == null) {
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
