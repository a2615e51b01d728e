/*
 * Hosts the feedback flow in a single fragment container that starts with FeedbackFragment. A
 * back-stack listener relabels the toolbar whenever the container holds FeedbackFragment or
 * SelectFeedbackApplicationFragment. Both the toolbar's back/cancel area and the system back
 * button pop the fragment back stack first and fall back to the default handling once it is empty.
 */
package com.calvodex.appcreator

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil

class FeedbackActivity : ZCBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The extra is written before super.onCreate so that it is already in the intent when the
        // base class sets up.
        intent.putExtra("IS_FEEDBACK_FORM", true)
        super.onCreate(savedInstanceState)
        // After a login error, the dashboard theme is set here, before setContentView, so the
        // layout inflates with it.
        if (intent.getBooleanExtra(
                "IS_ERROR_OCCURRED_DURING_LOGIN",
                false
            )
        ) {
            setTheme(R.style.ZohoCreatorDashboardActivityTheme)
            MobileUtil.setZCThemeForDashboardTheme()
        }
        setContentView(R.layout.activity_feedback)
        val toolbar = findViewById<View>(R.id.toolBarStartScreen) as Toolbar
        setSupportActionBar(toolbar)
        // The title is applied now and applied again by the back-stack listener whenever the
        // visible fragment changes.
        ZCBaseUtil.setTitleBarFromTheme(
            this,
            toolbar,
            1,
            getString(R.string.feedback_label_title)
        )
        setListenerForToolBarButtons(toolbar)
        // Created every time, but attached only when there is no saved state.
        val fragment: Fragment = FeedbackFragment.newInstance()
        // Runs after every push or pop; any other fragment type leaves the toolbar title
        // unchanged.
        supportFragmentManager.addOnBackStackChangedListener {
            val currentfragment: Fragment? =
                supportFragmentManager.findFragmentById(R.id.fragment_container)
            if (currentfragment is FeedbackFragment) {
                toolbar.title = getString(R.string.feedback_label_title)
                ZCBaseUtil.setTitleBarFromTheme(
                    this,
                    toolbar,
                    1,
                    getString(R.string.feedback_label_title)
                )
            } else if (currentfragment is SelectFeedbackApplicationFragment) {
                toolbar.title = getString(R.string.feedback_title_selectapp)
                ZCBaseUtil.setTitleBarFromTheme(
                    this,
                    toolbar,
                    1,
                    getString(R.string.feedback_title_selectapp)
                )
            }
        }
        // On recreation the fragment manager restores the existing fragment, so replacing it again
        // would create a second instance.
        if (savedInstanceState == null) {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.fragment_container, fragment)
            fragmentTransaction.commit()
        }
    }

    private fun setListenerForToolBarButtons(toolbar: Toolbar) {
        val backCancelLayout: RelativeLayout =
            toolbar.findViewById(R.id.backCancelActionLayout)
        backCancelLayout.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Pops one fragment while any are stacked; with an empty stack, the default back handling
     * runs.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Switching between offline and online mode needs no handling on this screen.
     */
    override fun onToggleOfflineAndOnlineMode(isOffline: Boolean, isOnline: Boolean) {}
}
