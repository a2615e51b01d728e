/*
 * Shows a report screen. It applies the theme, loads the layout and, when started from the
 * files-downloading notification, replaces the current application and component with those
 * carried in the intent. If a current component then exists, it sets up the toolbar, ties the
 * environment layout to the per-app view model and places a ReportFragment in fragment_place. A
 * demo-user refresh rebuilds that fragment, or closes the screen if the component is gone. Back
 * presses and activity-level permission results go to the fragment in fragment_place, and
 * onDestroy calls resetOldZCObjects as the counterpart of the storeOldZCObjects call made before
 * the intent overrides.
 */
package com.zoho.creator.ui.report.base

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.EnvironmentConfigureLayout
import com.zoho.creator.ui.base.ZCAppViewModelStoreOwners
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.viewmodel.ZCAppViewModel

class ReportActivity : ZCBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is applied before setContentView so the inflated views pick it up; with no
        // current application, theme value 1 is used instead.
        val application = ZOHOCreator.getCurrentApplication();
        if (null != application) {
            ZCBaseUtil.setTheme(application.themeColor, this@ReportActivity)
        } else {
            ZCBaseUtil.setTheme(1, this@ReportActivity)
        }
        setContentView(R.layout.activity_report)

        if (intent.getBooleanExtra("IS_FROM_FILES_DOWNLOADING_NOTIFICATION", false)) {
            // storeOldZCObjects runs first, while the earlier current application and component
            // are still set, and only then are they replaced with the intent's values.
            storeOldZCObjects()
            ZOHOCreator.setCurrentApplication(intent.getParcelableExtra<ZCApplication>("ZC_APPLICATION"));
            ZOHOCreator.setCurrentComponent(intent.getParcelableExtra<ZCComponent>("ZC_COMPONENT"))
        }

        val component = ZOHOCreator.getCurrentComponent()
        // With no current component, only the bare layout is shown: no toolbar setup, no observer
        // and no fragment.
        if (null != component) {
            val app = component.getZCApp()

            val parentLayout = findViewById<View>(R.id.report_activity_parent_layout)

            val toolbar = findViewById<Toolbar>(R.id.toolBarStartScreen)!!;
            setSupportActionBar(toolbar);

            ZCBaseUtil.setTitleBarFromTheme(this@ReportActivity, toolbar, 1, component.getComponentName())
            setListenerForToolbarButtons(toolbar);

            // The view model is scoped by ZCAppViewModelStoreOwners to the component's app rather
            // than to this activity alone.
            val viewModel = ZCAppViewModelStoreOwners.of(this@ReportActivity, app)[ZCAppViewModel::class.java];
            findViewById<EnvironmentConfigureLayout>(R.id.environment_configure_layout).setViewModel(this@ReportActivity, viewModel);

            viewModel.demoUserChangeRefreshNotifier.observe(this@ReportActivity, object : Observer<Resource<List<ZCSection>>> {
                override fun onChanged(resource: Resource<List<ZCSection>>) {
                    ZCBaseUtilKt.doDefaultScreenHandlingForResource(this@ReportActivity, parentLayout, resource)
                    // LOADING and other non-final statuses only get the default screen handling; a
                    // fresh fragment is placed only once the refresh ends, in success or error,
                    // because the refresh may have cleared the current component.
                    if (resource.status == ResourceStatus.SUCCESS || resource.status == ResourceStatus.ERROR) {
                        if (ZOHOCreator.getCurrentComponent() == null) {
                            finish()
                        } else {
                            val trnasactionForReportFragment = supportFragmentManager.beginTransaction()
                            trnasactionForReportFragment.replace(R.id.fragment_place, ReportFragment())
                            trnasactionForReportFragment.commitAllowingStateLoss()
                        }
                    }
                }
            })

            // After recreation the fragment manager restores the existing fragment, so replacing
            // it again would only discard that restored state.
            if (savedInstanceState == null) {
                val trnasactionForReportFragment = supportFragmentManager.beginTransaction()
                trnasactionForReportFragment.replace(R.id.fragment_place, ReportFragment())
                trnasactionForReportFragment.commitAllowingStateLoss()
            }
        }
    }

    fun setListenerForToolbarButtons(toolbar : Toolbar?) {
        if (toolbar != null) {
            // The cast assumes the toolbar layout holds a RelativeLayout with this id.
            val backCancelLayout = toolbar.findViewById<View>(R.id.backCancelActionLayout) as RelativeLayout;
            backCancelLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onBackPressed()
                }
            })
        }
    }

    /**
     * Back reaches the default handling unless the ZCFragment, when present, consumes it.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_place) as ZCFragment?
        if (fragment == null || !fragment.interceptBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onToggleOfflineAndOnlineMode(toggleOffline: Boolean, toggleOnline: Boolean) {
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This takes the upper 16 bits of the code; for example 5 gives 0 and is forwarded, while
        // 0x00010005 gives 1 and is not forwarded here.
        val requestCodeOnFragment: Int = (requestCode shr 16) and 0xFFFF

        if (requestCodeOnFragment == 0) {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_place) as ZCFragment?
            fragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        resetOldZCObjects()
    }
}
