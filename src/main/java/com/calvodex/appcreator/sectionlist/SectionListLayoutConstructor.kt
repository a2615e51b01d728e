package com.calvodex.appcreator.sectionlist

import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.calvodex.appcreator.R
import com.calvodex.appcreator.viewmodel.ApplicationDashboardViewModel
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.EnvironmentConfigureLayout
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView

/**
 * Builds the section list of an application screen in one of its layouts (the drawer is
 * SectionListHamburgerLayoutConstructor) on the views of the activity's layout, and loads the
 * chosen component. The activity calls constructLayoutUI once, internalConfigureToolbar with its
 * toolbar, then setOrRefreshData with each section list.
 */
abstract class SectionListLayoutConstructor(val activity: ZCBaseActivity, val viewModel: ApplicationDashboardViewModel) {

    abstract fun constructLayoutUI()

    abstract fun getEnvironmentConfigureLayout(): EnvironmentConfigureLayout?

    /** Sets up the toolbar for this layout; true when the layout took the toolbar over. */
    abstract fun internalConfigureToolbar(toolbar: CustomSupportToolbar): Boolean

    abstract fun setOrRefreshData(sectionList: List<ZCSection>, hasMorePages: Boolean)

    abstract fun loadComponent(zcComponent: ZCComponent, isInitialLoad: Boolean)

    abstract fun onOfflineEntryDataUpdate(model: ApplicationDashboardViewModel.OfflineEntryDataModel?)

    /** True when the layout handled the back press. */
    abstract fun interceptBackPress(): Boolean

    /** The network came or went: the offline-entries count is read again. */
    open fun onToggleOfflineAndOnlineSectionList(isOnline: Boolean) {
        if (isShowOfflineLayout(activity)) {
            viewModel.updateOfflineEntry()
        }
    }

    /** The notifications list is a signed-in user's; a customer-portal user has none. */
    fun isShowNotificationLayout(act: ZCBaseActivity): Boolean {
        return !ZCBaseUtil.isCustomerPortalApp(act)
    }

    /** The settings entry, shown unless the build is a single application's own app. */
    fun isShowSettingsLayout(act: ZCBaseActivity): Boolean {
        return !ZCBaseUtil.isIndividualMobileCreatorApp(act)
    }

    /** The offline-entries row, for an application that can be used offline. */
    fun isShowOfflineLayout(act: ZCBaseActivity): Boolean {
        return viewModel.zcApp?.isOfflineSupported() == true
    }

    /** Shows the offline-entries row when the application can be used offline and counts its entries. */
    fun configureOfflineEntriesLayout(offlineEntriesLayout: RelativeLayout) {
        if (isShowOfflineLayout(activity)) {
            offlineEntriesLayout.visibility = View.VISIBLE
            viewModel.updateOfflineEntry()
        } else {
            offlineEntriesLayout.visibility = View.GONE
        }
    }

    fun getMToolbar(): Toolbar? = activity.activityToolbar

    /** The toolbar title back to the application's name, as the screen opened. */
    fun resetActionBarTitle() {
        getMToolbar()?.findViewById<ZCCustomTextView>(R.id.actionBarTitle)?.text = viewModel.zcApp?.appName ?: ""
    }
}
