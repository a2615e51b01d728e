/*
 * Hosts a single settings screen chosen by the LOAD_SCREEN extra; a missing extra gives
 * settings_privacy, which falls through to SettingsFragment. onCreate first picks the theme from
 * the intent extras, then sets the content view, puts the screen type into the chosen fragment's
 * arguments and places it in fragment_place. Only the offline setup screen creates an
 * OfflineSetupViewModel and registers this activity as a callback with
 * OfflineComponentSyncingServiceApplicationBindingHelper. The job callbacks then forward progress,
 * completion and cancellation to that view model, and do nothing when it is null. Back presses
 * reach the current ZCFragment first, and onDestroy unregisters the callback.
 */
package com.calvodex.appcreator

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.calvodex.appcreator.dashboard.DefaultWorkSpaceChooserFragment
import com.calvodex.appcreator.viewmodel.DashboardOptionViewModel
import com.calvodex.appcreator.viewmodel.OfflineSetupViewModel
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.OfflineServiceClientCallback
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.interfaces.ZCFragmentListener

/**
 * This class is used to hold the fragments of Settings tab
 */
class SettingsActivity : ZCBaseActivity(), OfflineSyncingFragmentListener, ZCFragmentListener,
    OfflineServiceClientCallback {
    /**
     * Derived in onCreate from IS_DASHBOARD_THEME, then possibly overridden by FROM_COMPONENTS.
     */
    private var isDashBoardTheme = false
    private lateinit var screenType: String
    /**
     * Set only on the offline setup screen; on any other screen it stays null, so the job
     * callbacks below are no-ops.
     */
    private var offlineViewModel: OfflineSetupViewModel? = null
    /**
     * Set only by the offline setup, shortcut and default workspace branches; for SettingsFragment
     * it stays null and setTitleInToolbar returns early.
     */
    private var mToolbar: Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The default applies both when the key is absent and when the intent has no extras at
        // all.
        screenType = intent?.extras
            ?.getString("LOAD_SCREEN", "settings_privacy") ?: "settings_privacy"
        isDashBoardTheme = intent?.extras?.getBoolean("IS_DASHBOARD_THEME") ?: false
        // When present, FROM_COMPONENTS overrides IS_DASHBOARD_THEME. For example,
        // IS_DASHBOARD_THEME true and FROM_COMPONENTS true give isDashBoardTheme false.
        if (intent?.hasExtra("FROM_COMPONENTS") == true) {
            val fromComponents = intent?.extras
                ?.getBoolean("FROM_COMPONENTS") ?: false
            isDashBoardTheme = !fromComponents
        }
        val shortCutActionKey =
            intent?.extras?.getString("SHORTCUT_ACTION_KEY")
        if (isDashBoardTheme) {
            // Must come before setContentView further down, because setTheme does not restyle
            // views that are already inflated.
            this.setTheme(R.style.ZohoCreatorDashboardActivityTheme)
            super.setIsActivityCanChangeToOfflineMode(false)
            if (!ZCTheme.isDashBoardTheme()) {
                MobileUtil.setZCThemeForDashboardTheme()
            }
        } else {
            // On the non-dashboard path the global ZCTheme layout type is reset only if it is
            // still set to the dashboard one. The theme colour is then applied to this activity.
            if (ZCTheme.isDashBoardTheme()) {
                ZCTheme.setLayoutType(1)
            }
            ZCBaseUtil.setTheme(MobileUtil.getThemeColorType(), this)
        }

        setContentView(R.layout.activity_settings)

        val fragmentBundle = Bundle()
        // Every fragment receives the screen type, so a fragment shared by two screens, such as
        // the two shortcut types, can tell which one was requested.
        fragmentBundle.putString("LOAD_SCREEN", screenType)

        val fragment: Fragment = when (screenType) {
            "settings_offline_setup" -> {
                mToolbar = findViewById(R.id.activityToolbar)
                mToolbar!!.visibility = View.VISIBLE
                offlineViewModel =
                    ViewModelProviders.of(this).get(OfflineSetupViewModel::class.java)
                configureToolbar(mToolbar!!,
                    resources.getString(R.string.creatordashboard_settings_label_offlinesetup))
                // Registering here is what delivers onInitializedFromDB, onJobFinished and
                // onJobCancelled to this activity; onDestroy undoes it.
                OfflineComponentSyncingServiceApplicationBindingHelper.registerCallback(this)
                OfflineSetupInitialFragment()
            }
            "settings_shortcuts_default", "settings_shortcuts_actionmapping" -> {
                mToolbar = findViewById(R.id.activityToolbar)
                mToolbar!!.visibility = View.VISIBLE
                configureToolbar(mToolbar!!, resources.getString(R.string.creatordashboard_settings_label_shortcuts))
                // Puts null when the intent had no SHORTCUT_ACTION_KEY.
                fragmentBundle.putString("SHORTCUT_ACTION_KEY", shortCutActionKey)
                ShortcutSettingsFragment()
            }
            "settings_default_workspace" -> {
                mToolbar = findViewById(R.id.activityToolbar)
                mToolbar!!.visibility = View.VISIBLE
                val viewModel =
                    ViewModelProviders.of(this).get(DashboardOptionViewModel::class.java)
                val defaultString =
                    resources.getString(R.string.creatordashboard_settings_label_defaultworkspace)
                setSupportActionBar(mToolbar)
                // Same steps as configureToolbar, except that 4 is passed here instead of 1.
                ZCBaseUtil.setTitleBarFromTheme(
                    this,
                    mToolbar,
                    4,
                    defaultString
                )
                setListenerForToolbarButtons(mToolbar)
                DefaultWorkSpaceChooserFragment()
            }
            else -> SettingsFragment()
        }
        // Arguments must be set before the transaction commits, so the fragment can read them once
        // it is attached.
        fragment.arguments = fragmentBundle
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.fragment_place, fragment)
        // commit runs asynchronously; the listener wiring happens later, in onAttachFragment, when
        // the fragment attaches.
        fragmentTransaction.commit()
    }

    private fun configureToolbar(toolbar: Toolbar, titleString: String) {
        setSupportActionBar(toolbar)
        ZCBaseUtil.setTitleBarFromTheme(
            this,
            toolbar,
            1,
            titleString
        )
        setListenerForToolbarButtons(toolbar)
    }

    private fun setListenerForToolbarButtons(toolbar: Toolbar?) {
        if (toolbar != null) {
            // The toolbar layout must contain backCancelActionLayout as a RelativeLayout, or the
            // cast throws. Routing the click through onBackPressed lets the fragment intercept it.
            val backCancelLayout =
                toolbar.findViewById<View>(R.id.backCancelActionLayout) as RelativeLayout
            backCancelLayout.setOnClickListener { onBackPressed() }
        }
    }

    /**
     * A ZCFragment in fragment_place gets the first chance; if interceptBackPressed returns true,
     * the default back handling is skipped.
     */
    override fun onBackPressed() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_place)
        if (currentFragment is ZCFragment) {
            if (currentFragment.interceptBackPressed()) {
                return
            }
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        OfflineComponentSyncingServiceApplicationBindingHelper.unRegisterCallback(this)
    }

    /**
     * Runs for each attaching fragment, including ones restored by the system, so listeners are
     * rewired even without onCreate's transaction. ZCFragments get this activity as
     * zcFragmentListener, and the two offline setup fragments get it as their activity listener.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is ZCFragment) {
            fragment.zcFragmentListener = this
        }
        if ( fragment is OfflineSetupInitialFragment) {
            fragment.setMActivityListener(this)
        } else if (fragment is OfflineSetupComponentListFragment) {
            fragment.setMActivityListener(this)
        }
    }

    /**
     * Rewrites the actionBarTitle view inside the current toolbar; screens without a toolbar
     * ignore the call.
     */
    override fun setTitleInToolbar(titleText: String) {
        val toolbar = mToolbar ?: return
        val titleTextView = toolbar.findViewById<View>(R.id.actionBarTitle) as ZCCustomTextView
        titleTextView.text = titleText
    }

    /**
     * Has no effect in this activity.
     */
    override fun onToggleOfflineAndOnlineMode(isOfflineMode: Boolean, showToast: Boolean) {
    }

    override fun stopDownload(
        zcApplication: ZCApplication,
        zcComponent: ZCComponent
    ) {
        // appOwner and appLinkName must be non-null, or the !! throws before the job is stopped.
        OfflineComponentSyncingServiceApplicationBindingHelper.stopJob(
            zcApplication.appOwner!!,
            zcApplication.appLinkName!!, zcComponent.componentLinkName
        )
    }

    override fun onInitializedFromDB() {
        // Seeds the view model's in-progress list with every job the helper holds once its
        // database state has loaded.
        offlineViewModel?.addToInProgressList(
            OfflineComponentSyncingServiceApplicationBindingHelper.allJobs
        )

    }

    override fun onJobFinished(
        zcApp: ZCApplication,
        zcComp: ZCComponent,
        e: java.lang.Exception?
    ) {
        // Passes the job's exception through unchanged, which may be null. The component type must
        // be non-null because of the !!.
        offlineViewModel?.markAsCompleted(
            zcApp,
            zcComp.componentLinkName,
            zcComp.componentName,
            zcComp.type!!,
            e
        )
    }

    override fun onJobCancelled(zcApp: ZCApplication, zcComp: ZCComponent) {
        offlineViewModel?.markAsCancelled(zcApp, zcComp)
    }
}
