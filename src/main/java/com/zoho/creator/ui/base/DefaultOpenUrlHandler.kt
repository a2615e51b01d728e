/*
 * Turns a ZCOpenUrl into a parsed description and acts on it. Image URLs are downloaded, unhandled
 * URLs go to the external URL handler, and creator URLs open a dashboard, export a PDF, open a
 * component screen or go to another application. DefaultOpenUrlParser does the parsing. handle
 * picks a branch by the runtime type of the result, and handleCreatorUrl decides by script
 * handling, component link name, action, portal id and whether the URL names the current
 * application. The activity, fragment, request code, user and remaining URL list all come from the
 * OpenUrlClientHelper given at construction.
 */
package com.zoho.creator.ui.base

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.OpenUrlUtil.BaseUrlInfo
import com.zoho.creator.ui.base.OpenUrlUtil.ImageDownloadUrl
import com.zoho.creator.ui.base.OpenUrlUtil.MobileImageDownloadUrl
import com.zoho.creator.ui.base.OpenUrlUtil.OpenUrlClientHelper
import com.zoho.creator.ui.base.OpenUrlUtil.OpenUrlInfo
import com.zoho.creator.ui.base.OpenUrlUtil.UnHandledUrl
import com.zoho.creator.ui.base.interfaces.ApplicationUIHelper
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper

class DefaultOpenUrlHandler(private val currentApplication:ZCApplication, private val openUrlHelper:OpenUrlClientHelper) {
    private val openUrlParser: DefaultOpenUrlParser =
            DefaultOpenUrlParser()

    /**
     * Parses and dispatches in one call and returns nothing; the outcome is a screen, download,
     * dialog or background call.
     */
    fun parse(zcOpenUrl:ZCOpenUrl) {
        val baseUrlInfo =
                openUrlParser.parse(zcOpenUrl, currentApplication)

        handle(baseUrlInfo)
    }

    /**
     * A parsed result that matches none of the four types is ignored.
     */
    private fun handle(baseUrlInfo:BaseUrlInfo) {
        if (baseUrlInfo is OpenUrlInfo) {
            handleCreatorUrl(baseUrlInfo)
        } else if (baseUrlInfo is MobileImageDownloadUrl) {
            val formModuleUIHelper : FormModuleUIHelper? = ZCBaseDelegate.getHelper(FormModuleUIHelper::class.java)
            // A FormModuleUIHelper must be registered, since it is dereferenced with !!. The last
            // argument tells the download whether it starts from a form screen.
            ZCBaseUtil.downloadCreatorImage(openUrlHelper.activity, baseUrlInfo.openUrlString, false, formModuleUIHelper!!.isFormScreen(openUrlHelper.activity,openUrlHelper.fragment))
        } else if (baseUrlInfo is ImageDownloadUrl) {
            ZCBaseUtil.downloadImageFromCreatorExportUrl(
                openUrlHelper.activity,
                baseUrlInfo.openUrlString,
                baseUrlInfo.fileName,
                baseUrlInfo.headers
            )
        } else if (baseUrlInfo is UnHandledUrl) {
            ZCBaseUtil.handleExternalURL(openUrlHelper.activity, baseUrlInfo.openUrlString, openUrlHelper.requestCode, openUrlHelper.fragment, baseUrlInfo.windowType)
        }
    }

    private fun handleCreatorUrl(openUrlInfo:OpenUrlInfo) {
        // Script-handled URLs skip all other routing and are passed on with the remaining URL
        // list.
        if (openUrlInfo.isScriptHandling) {
            ZCBaseUtil.openUrlScriptAction(openUrlHelper.fragment, openUrlInfo.openUrlString, openUrlHelper.activity, openUrlHelper.zohoUser, openUrlInfo.windowType, openUrlHelper.requestCode, openUrlHelper.remainingOpenUrlList)
            return
        }

        val portalId = ZOHOCreator.getPortalID()

        // With no component link name the URL targets a dashboard. If it names the current
        // application, currentApplication is reused. Otherwise, only when the portal id is 0, a
        // new ZCApplication is built whose name and link name are both the URL's link name.
        if ((openUrlInfo.componentLinkName == null || openUrlInfo.componentLinkName!!.isEmpty()) && (portalId==0L||isSameApplicationOpenUrl(openUrlInfo))) {
            val application:ZCApplication ;
            if (isSameApplicationOpenUrl(openUrlInfo)) {
                application = currentApplication;
            } else {
                application = ZCApplication(openUrlInfo.appOwnerName, openUrlInfo.appLinkName, openUrlInfo.appLinkName, false, null);
            }
            openApplicationDashboardScreen(openUrlInfo, application);
        } else if (openUrlInfo.componentAction == OpenUrlUtil.ComponentAction.EXPORT && (portalId==0L||isSameApplicationOpenUrl(openUrlInfo))) {
            ZCBaseUtil.doPrintPDFAction(openUrlHelper.activity as ZCBaseActivity, openUrlHelper.requestCode, openUrlInfo.zcApp, openUrlInfo.componentLinkName, openUrlInfo.fileName, openUrlInfo.pdfOrientation, openUrlInfo.pdfSize, openUrlInfo.queryString, openUrlInfo.exportAction, openUrlHelper.fragment, openUrlHelper.isReloadFormAfterPrint, openUrlInfo.windowType)
        } else {
            // The cached section list is searched only if its first section belongs to the current
            // application.
            if (isSameApplicationOpenUrl(openUrlInfo) && isCurrentSectionListIsTheSectionListOfApplication(currentApplication, ZOHOCreator.currentSectionList)) {
                // A null result means nothing was found, or the lookup already took another path
                // (record edit, background fetch or error dialog), so nothing more happens here.
                var component:ZCComponent?  = getComponentFromComponentLinkNameIfExists(currentApplication, ZOHOCreator.currentSectionList, openUrlInfo.componentLinkName!!, openUrlInfo.componentType, openUrlInfo)

               component?.let {

                   // A new component carries the URL's query string, and the date and map settings
                   // are copied over from the found one.
                   var urlComponent = ZCComponent(currentApplication,it.type!!,it.componentName,it.componentLinkName,-1,openUrlInfo.queryString)
                   urlComponent.defaultDate = it.defaultDate
                   urlComponent.isCustomLocation = it.isCustomLocation
                   urlComponent.mapRadius = it.mapRadius
                   urlComponent.distanceUnit = it.distanceUnit
                   urlComponent.latitude = it.latitude
                   urlComponent.longitude = it.longitude
                   openComponentScreen(openUrlInfo, currentApplication, urlComponent)
               }
            } else if (ZOHOCreator.getPortalID() != 0L) {
                ZCBaseUtil.handleExternalURL(openUrlHelper.activity, openUrlInfo.openUrlString, openUrlHelper.requestCode, openUrlHelper.fragment, openUrlInfo.windowType)
            } else {
                ZCBaseUtil.doWorkForOpenURLForOtherApplication(openUrlHelper.activity, openUrlInfo, false, openUrlHelper.requestCode, openUrlHelper.isFromHtmlView, openUrlHelper.remainingOpenUrlList, openUrlHelper.fragment, openUrlHelper.isPreviousFormIsOfflineCapable, openUrlHelper.htmlTag, openUrlHelper.zohoUser)
            }
        }
    }

    private fun isSameApplicationOpenUrl(deluxeUrlInfo:OpenUrlInfo):Boolean {
        // The environment must match too, so the same app in another environment counts as a
        // different application.
        return currentApplication.appOwner == deluxeUrlInfo.appOwnerName && currentApplication.appLinkName == deluxeUrlInfo.appLinkName && currentApplication.currentEnvironment == deluxeUrlInfo.environment
    }

        private fun openApplicationDashboardScreen(deluxeUrlInfo:OpenUrlInfo,application:ZCApplication) {
            val helper : ApplicationUIHelper? = ZCBaseDelegate.getHelper(ApplicationUIHelper::class.java)
            // If no ApplicationUIHelper is registered, nothing opens.
            if (helper != null) {
                val innerIntent = helper.getIntent(openUrlHelper.activity, application)
                val bundle = Bundle()
                bundle.putParcelable("ZOHOUSER", openUrlHelper.zohoUser)
                innerIntent.putExtra("FROM_OPENURL", true)
                innerIntent.putExtra("SECTION_OPENURL", true)
                innerIntent.putExtra("OPENURL_ZCAPPLICATION", application)
                innerIntent.putExtras(bundle)
                ZCBaseUtil.startOpenUrlIntent(innerIntent, deluxeUrlInfo!!.windowType, openUrlHelper.requestCode, openUrlHelper.activity, openUrlHelper.fragment, null)
            }
        }

            /**
             * The neutral button dismisses the alert and then calls the form helper if
             * isSpecialCodeToExecuteIfComponentNotExists is set, otherwise the report helper. An
             * absent helper leaves only the dismissal.
             */
            private fun handleComponentNotExistsCase() {
                val formHelper = ZCBaseDelegate.getHelper(FormModuleUIHelper::class.java)
                val report = ZCBaseDelegate.getHelper(ReportModuleUIHelper::class.java)

                val dialog = ZCBaseUtil.showAlertDialog(openUrlHelper.activity, openUrlHelper.activity.resources.getString(R.string.commonerror_message_unabletoopenthespecifiedscreen), "")

                ZCBaseUtil.getAlertDialogButton(dialog, AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
                    dialog.dismiss()
                    if (openUrlHelper.isSpecialCodeToExecuteIfComponentNotExists) {
                        formHelper?.handleUnableToOpenUrl(
                            openUrlHelper.activity
                        )
                    } else {
                        report?.handleUnableToOpenUrl(
                            openUrlHelper.activity
                        )
                    }
                }
            }

            /**
             * Only the first section is compared, by owner and link name and not by environment. A
             * null or empty list gives false.
             */
            private fun isCurrentSectionListIsTheSectionListOfApplication(application:ZCApplication, sectionList:List<ZCSection>?):Boolean {
                if (sectionList == null || sectionList.isEmpty()) {
                    return false
                }
                val section = sectionList[0]
                if (application.appOwner == section.appOwner && application.appLinkName == section.appLinkName) {
                    return true
                }
                return false
            }

            /**
             * Visible components of each section are checked in order, then the section's hidden
             * ones when isNeedToGetHiddenComponents is true. The first matching link name is
             * returned at once.
             */
            private fun getComponentFromComponentLinkNameIfExists(currentApplication:ZCApplication, sectionList:List<ZCSection>?, componentLinkName:String, newComponentType:ZCComponentType?, deluxeUrlInfo:OpenUrlInfo, isNeedToGetHiddenComponents:Boolean = true, openUrlNeedToTriggerOnError:Boolean = true):ZCComponent? {
                if (sectionList == null || sectionList.isEmpty()) {
                    return null
                }
                var section:ZCSection? = null
                val it = sectionList.iterator()
                while (it.hasNext()) {
                    val currentSection = it.next()
                    for (component in currentSection.componentsWithSameInstance) {
                        if (component.componentLinkName == componentLinkName) {
                            return component
                        }
                    }
                    if (isNeedToGetHiddenComponents) {
                        for (hiddenComponent in currentSection.hiddenComponents) {
                            if (hiddenComponent.componentLinkName == componentLinkName) {
                                return hiddenComponent
                            }
                        }
                    }
                    // A section whose link name matches is remembered, and with several the last
                    // one wins. It is used only when no component matched.
                    if (currentSection.sectionLinkName == componentLinkName) {
                        section = currentSection
                    }
                }

                // The fallbacks below run only after the search failed. Record edit URLs open a
                // new component at once and still return null.
                if (deluxeUrlInfo.isRecordEditUrl) {
                    val zcComponent = ZCComponent(currentApplication, deluxeUrlInfo.componentType, deluxeUrlInfo.componentLinkName!!, deluxeUrlInfo.componentLinkName!!, -1, deluxeUrlInfo.queryString)
                    openComponentScreen(deluxeUrlInfo, this.currentApplication, zcComponent)
                } else {
                    // Under the V2 API the URL is handed to OpenUrlAsyncCallHandling, and null
                    // tells the caller to do nothing more.
                    if (ZOHOCreator.isV2API()) {

                        val openUrlValueHolder = ZCBaseUtil.getOpenUrlValueHolder(deluxeUrlInfo, false, openUrlHelper.requestCode, openUrlHelper.isFromHtmlView, openUrlHelper.remainingOpenUrlList, openUrlHelper.fragment, openUrlHelper.isPreviousFormIsOfflineCapable, openUrlHelper.htmlTag, openUrlHelper.zohoUser)
                        OpenUrlAsyncCallHandling(openUrlHelper.activity,null,openUrlValueHolder).startExecute()

                    } else if (section != null) {
                        // The matched section yields its first component, or null if the section
                        // has none.
                        return section.componentsWithSameInstance.getOrNull(0)
                    } else if (deluxeUrlInfo.isSectionUrl && !componentLinkName.isEmpty() && sectionList.isNotEmpty() && sectionList[0] != null) {
                        return sectionList[0].componentsWithSameInstance.getOrNull(0)
                    } else {
                        handleComponentNotExistsCase()
                    }
                }
                return null
            }

            /**
             * Print and PDF actions run directly through the report helper. Every other action
             * builds an intent and starts it only if one was made.
             */
            private fun openComponentScreen(deluxeUrlInfo:OpenUrlInfo,currentApplication:ZCApplication,zcComponent:ZCComponent) {
                val helper: ReportModuleUIHelper? =
                    ZCBaseDelegate.getHelper(ReportModuleUIHelper::class.java)
                var componentIntent: Intent? = null
                if (zcComponent.type == ZCComponentType.FORM) {
                    // Only forms take the offline flag of the previous form.
                    zcComponent.shouldStoredInOffline = openUrlHelper.isPreviousFormIsOfflineCapable
                }
                zcComponent.setZcHtmlTag(openUrlHelper.htmlTag)
                // The HTML tag and remaining URL list are attached before branching, so the print
                // and PDF path gets them too.
                zcComponent.addOpenUrlList(openUrlHelper.remainingOpenUrlList)

                when (deluxeUrlInfo.componentAction) {
                    OpenUrlUtil.ComponentAction.REPORT_PDF, OpenUrlUtil.ComponentAction.REPORT_PRINT -> {
                        // A ReportModuleUIHelper must be registered. The boolean is true for PDF
                        // and false for print.
                        helper!!.doPrintOrPDFActionForRecord(openUrlHelper.activity, zcComponent, deluxeUrlInfo.fileName, deluxeUrlInfo.componentAction == OpenUrlUtil.ComponentAction.REPORT_PDF)
                        return
                    }
                    OpenUrlUtil.ComponentAction.RECORD_SUMMARY -> {
                        componentIntent = helper!!.getIntentToOpenRecordSummary(openUrlHelper.activity, zcComponent)
                        // Record summaries always open in a new window, overwriting windowType on
                        // the shared OpenUrlInfo.
                        deluxeUrlInfo.windowType = "New window"
                    }
                    else -> {
                        // If no activity class matches the type, no intent is built and nothing
                        // starts.
                        val screenClass = ZCBaseUtil.chooseActivity(zcComponent.type)
                        if (screenClass != null) {
                            componentIntent = Intent(openUrlHelper.activity, screenClass)
                        }
                    }
                }

                componentIntent?.let {
                    // The current component changes only when a screen is actually started.
                    ZOHOCreator.setCurrentComponent(zcComponent)
                    it.putExtra("ISFROMHTMLVIEW", openUrlHelper.isFromHtmlView)
                    it.putExtra("zc_NextUrl", deluxeUrlInfo.zcNextUrlInfo)
                    val bundle = Bundle()
                    bundle.putParcelable("ZOHOUSER", openUrlHelper.zohoUser)
                    it.putExtras(bundle)

                    ZCBaseUtil.startOpenUrlIntent(it, deluxeUrlInfo.windowType, openUrlHelper.requestCode, openUrlHelper.activity, openUrlHelper.fragment,null)
                }
            }
}
