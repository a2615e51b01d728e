/*
 * Resolves an open-URL request to a component and launches the screen for it. startExecute
 * prepares a view model and makes the URL's application current. Then, inside the view model's
 * scope, it fetches the component by link name through executeAsync. If that yields nothing, it
 * falls back to the current section list. A found component is copied with the URL's query string
 * and passed to openComponentScreen, which runs a print or PDF action or starts an activity. When
 * no component is found, an error dialog ends the activity instead.
 */
package com.zoho.creator.ui.base

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.viewModelScope

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import com.zoho.creator.ui.base.viewmodel.OpenUrlDefaultViewModel

import kotlinx.coroutines.launch

internal class OpenUrlAsyncCallHandling(internal val activity: AppCompatActivity, private val callback: Callback?, private val openUrlValueHolder: OpenUrlValueHolder) {

    interface Callback {
        fun getAsyncProperties() : AsyncProperties?
        fun getViewModel() : BaseViewModel?
    }

    fun startExecute() {
        // A default view model is built from the application context when the callback gives none;
        // it is initialized against the decor view, which serves as the root for keyboard-aware
        // toasts.
        val viewModel : BaseViewModel = callback?.getViewModel() ?: OpenUrlDefaultViewModel(activity.applicationContext as Application)
        val rootViewForToastBasedOnKeyboard = activity.window.decorView
        ZCBaseUtilKt.initViewModel(activity, viewModel, rootViewForToastBasedOnKeyboard, null)
        val asyncProperties = callback?.getAsyncProperties() ?: viewModel.asyncProperties { }
        // Loader type 999 is forced only for the view model's own properties; properties from a
        // callback are used as given.
        if (callback == null) {
            asyncProperties.setLoaderType(999)
        }
        val openUrlInfo = openUrlValueHolder.openUrlInfo
        var application = ZOHOCreator.getCurrentApplication()
        // Reuses the current application only when it is the URL's application; otherwise one is
        // built from the URL and made current.
        if (application == null || application.appOwner != openUrlInfo.appOwnerName || application.appLinkName != openUrlInfo.appLinkName) {
            application = OpenUrlUtil.getZCApplicationFromOpenUrlInfo(openUrlInfo)
            ZOHOCreator.setCurrentApplication(application)
        }
        val zcApplication = application
        // Lookup and launch run in the view model's scope, so they stop if that view model is
        // cleared.
        viewModel.viewModelScope.launch {

            val componentList = executeAsync(activity, asyncProperties) {
                // A null component link name throws inside the async block instead of querying
                // with it.
                val linkName = openUrlInfo.componentLinkName ?: throw NullPointerException()
                ZOHOCreator.getComponentDetails(zcApplication, listOf(linkName))
            }
            var zcComponent : ZCComponent? = null
            if (componentList != null && !componentList.isEmpty()) {
                zcComponent = componentList[0]
            } else {
                val zcSectionList = ZOHOCreator.getCurrentSectionList()
                if (zcSectionList != null) {
                    var currentzcSection : ZCSection? = null
                    for(zcSection in zcSectionList) {
                        if(zcSection.sectionLinkName == openUrlInfo.componentLinkName) {
                            currentzcSection = zcSection
                            break
                        }
                    }
                    if(currentzcSection != null) {
                        zcComponent = currentzcSection.getComponentsWithSameInstance().getOrNull(0)
                    } else if (openUrlInfo.isSectionUrl) {
                        // For a section URL with no link name, the first component of the first
                        // section is used, if there is one.
                        if((openUrlInfo.componentLinkName == null || openUrlInfo.componentLinkName?.isEmpty() == true) && !zcSectionList.isEmpty() && zcSectionList[0] != null) {
                            zcComponent = zcSectionList[0].getComponentsWithSameInstance().getOrNull(0)
                        }
                    }
                }
            }
            if (zcComponent != null) {
                // A component without a type throws here, before any screen is chosen.
                val zCComponentTypeFromZCComponent = zcComponent.type ?: throw NullPointerException()
                // A new component is built for the URL's application, carrying the URL's query
                // string instead of the fetched one's state.
                val newComponent = ZCComponent(
                    zcApplication,
                    zCComponentTypeFromZCComponent,
                    zcComponent.componentName,
                    zcComponent.componentLinkName,
                    -1,
                    openUrlInfo.queryString
                )
                // Only these date and map settings are copied from the fetched component onto the
                // new one.
                newComponent.defaultDate = zcComponent.defaultDate
                newComponent.isCustomLocation = zcComponent.isCustomLocation
                newComponent.mapRadius = zcComponent.mapRadius
                newComponent.distanceUnit = zcComponent.distanceUnit
                newComponent.latitude = zcComponent.latitude
                newComponent.longitude = zcComponent.longitude
                openComponentScreen(openUrlInfo, zcApplication, newComponent)
            } else {
                handleComponentNotFoundCase(activity)
            }
        }
    }

    /**
     * Tags the component with values from the holder, then acts on the URL's component action.
     * Print and PDF run right away and return without an intent. Record summary gets an intent
     * from the report helper. Any other action uses the activity chosen for the component type.
     */
    internal fun openComponentScreen(openUrlInfo: OpenUrlUtil.OpenUrlInfo, zcApplication: ZCApplication, zcComponent: ZCComponent) {
        var intent: Intent? = null
        val reportModuleUIHelper = ZCBaseDelegate.getHelper(ReportModuleUIHelper::class.java)
        // The offline-storage flag is inherited only by forms.
        if (zcComponent.type === ZCComponentType.FORM) {
            zcComponent.shouldStoredInOffline = openUrlValueHolder.isPreviousFormIsOfflineCapable
        }
        zcComponent.zcHtmlTag = openUrlValueHolder.htmlTag
        zcComponent.addOpenUrlList(openUrlValueHolder.remainingOpenUrlList)
        when (openUrlInfo.componentAction) {
            OpenUrlUtil.ComponentAction.REPORT_PDF, OpenUrlUtil.ComponentAction.REPORT_PRINT -> {
                // PDF passes true and print passes false; the !! throws if getHelper returned no
                // report helper.
                reportModuleUIHelper!!.doPrintOrPDFActionForRecord(activity, zcComponent, openUrlInfo.fileName, if (openUrlInfo.componentAction === OpenUrlUtil.ComponentAction.REPORT_PDF) true else false)
                return
            }
            OpenUrlUtil.ComponentAction.RECORD_SUMMARY -> {
                intent = reportModuleUIHelper!!.getIntentToOpenRecordSummary(activity, zcComponent)
                // Record summary always opens as a new window, overriding the URL's window type.
                openUrlInfo.windowType = "New window"
            }
            else -> {
                val activityClass = ZCBaseUtil.chooseActivity(zcComponent.type)
                // When no activity matches the type, no intent is made and nothing is launched.
                if (activityClass != null) {
                    intent = Intent(activity, activityClass)
                }
            }
        }
        if (intent != null) {
            // The component is made current only when a screen is actually about to be started.
            ZOHOCreator.setCurrentComponent(zcComponent)
            intent.putExtra("ISFROMHTMLVIEW", openUrlValueHolder.isFromHtmlView)
            intent.putExtra("zc_NextUrl", openUrlInfo.zcNextUrlInfo)
            val userBundle = Bundle()
            userBundle.putParcelable("ZOHOUSER", openUrlValueHolder.zohoUser)
            intent.putExtras(userBundle)

            // The launch honours the window type, the request code for other apps and the holder's
            // fragment.
            ZCBaseUtil.startOpenUrlIntent(intent, openUrlInfo.windowType, openUrlValueHolder.openUrlOtherAppRequestCode, activity, openUrlValueHolder.fragment, null)
        }
    }

    /**
     * Shows an error that the requested screen cannot be opened, using its neutral button as the
     * way out.
     */
    internal fun handleComponentNotFoundCase(activity: AppCompatActivity) {
        val alertDialog = ZCBaseUtil.showAlertDialog(activity, activity.resources.getString(R.string.commonerror_message_unabletoopenthespecifiedscreen), "")
        // Leaving closes the dialog and finishes the activity, since the requested screen cannot
        // be shown.
        val leaveButton = ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_NEUTRAL)
        leaveButton.setOnClickListener {
            alertDialog.dismiss()
            activity.finish()
        }
    }
}
