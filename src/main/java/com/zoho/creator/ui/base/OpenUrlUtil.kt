/*
 * Starts open-URL handling and builds Creator web URLs for app components. openUrl copies its
 * arguments into an OpenUrlClientHelper. It then passes that helper, with the current application,
 * to DefaultOpenUrlHandler to parse the ZCOpenUrl. The three construct functions nest: each outer
 * one wraps the next inner one, and a null from the innermost makes every outer one return null.
 * The nested classes hold parsed URL data, and OpenUrlInfo can build a ZCApplication from its own
 * fields.
 */
package com.zoho.creator.ui.base

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.model.components.page.ZCHtmlTag
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator

object OpenUrlUtil {
    fun openUrl(activity: AppCompatActivity, fragment: Fragment?, zcOpenUrl: ZCOpenUrl, openurlList: List<ZCOpenUrl>, openUrlOtherAppRequestCode: Int, zcHtmlTag: ZCHtmlTag?, specialCodeToExecuteIfcomponentNotExists: Boolean, zohoUser: ZOHOUser?, fromHtmlView: Boolean, prevFormOffline: Boolean) {
        // An empty open-URL value returns here, before any helper is built or any handler is
        // called, so nothing is parsed.
        if (zcOpenUrl.openUrlValue.isEmpty()) {
            return
        }
        val openUrlClientHelper = OpenUrlClientHelper(activity)
        openUrlClientHelper.fragment = fragment
        openUrlClientHelper.requestCode = openUrlOtherAppRequestCode
        openUrlClientHelper.remainingOpenUrlList = openurlList
        openUrlClientHelper.zohoUser = zohoUser
        openUrlClientHelper.isFromHtmlView = fromHtmlView
        openUrlClientHelper.htmlTag = zcHtmlTag
        openUrlClientHelper.isSpecialCodeToExecuteIfComponentNotExists = specialCodeToExecuteIfcomponentNotExists
        openUrlClientHelper.isPreviousFormIsOfflineCapable = prevFormOffline
        // The !! throws if no current application is set. Parsing starts only after every helper
        // field has been assigned.
        DefaultOpenUrlHandler(ZOHOCreator.getCurrentApplication()!!, openUrlClientHelper).parse(zcOpenUrl)
    }

    fun getZCApplicationFromOpenUrlInfo(openUrlInfo: OpenUrlInfo): ZCApplication {
        // The display name is derived from the link name. The false and null arguments are passed
        // as they stand.
        var zcApp = ZCApplication(openUrlInfo.appOwnerName, ZCBaseUtil.getDisplayNameFromLinkName(openUrlInfo.appLinkName), openUrlInfo.appLinkName, false, null)
        zcApp.currentEnvironment = openUrlInfo.environment
        return zcApp
    }

    /**
     * Only the exact lowercase strings "development" and "stage" match. Anything else, including
     * "Stage" or an empty string, maps to PRODUCTION.
     */
    fun getEnvironmentEnumFromStringInUrl(envStr: String): ZCEnvironment {
        return when(envStr) {
            "development" -> ZCEnvironment.DEVELOPMENT
            "stage" -> ZCEnvironment.STAGE
            else -> ZCEnvironment.PRODUCTION
        }
    }

    fun constructURLForComponent(zcComp: ZCComponent): String? {
        return ("https://" + (constructURLWithoutPrefixForComponent(zcComp) ?: return null))
    }

    fun constructURLWithoutPrefixForComponent(zcComp: ZCComponent): String? {
        return (ZOHOCreator.getCreatorServerDomain() + "/" + (constructURLWithoutDomainForComponent(zcComp) ?: return null))
    }

    fun constructURLWithoutDomainForComponent(zcComp: ZCComponent): String? {
        val zcApp = zcComp.zCApp

        // Production adds no segment. For example, owner "jo", app "crm" and form "add_lead" give
        // "jo/crm/#Form:add_lead", while stage gives "jo/environment/stage/crm/#Form:add_lead".
        val envString = when(zcApp.currentEnvironment) {
            ZCEnvironment.DEVELOPMENT -> "/environment/development"
            ZCEnvironment.STAGE -> "/environment/stage"
            ZCEnvironment.PRODUCTION -> ""
        }
        // Branches are checked in order, so the form type is matched before the report and page
        // checks. The approval paths carry no link name.
        val componentTypeString = when {
            zcComp.type == ZCComponentType.FORM -> {
                "#Form:" + zcComp.componentLinkName
            }
            zcComp.isReportComponent -> {
                "#Report:" + zcComp.componentLinkName
            }
            zcComp.isPageComponent -> {
                "#Page:" + zcComp.componentLinkName
            }
            zcComp.type == ZCComponentType.APPROVALS_PENDING -> {
                "#Approvals:Pending"
            }
            zcComp.type == ZCComponentType.APPROVALS_COMPLETED -> {
                "#Approvals:Completed"
            }
            else -> {
                // Any other component type makes this function and both wrapping construct
                // functions return null.
                return null
            }
        }

        // The owner and app link name come from the component itself. Only the environment is read
        // from its application.
        return zcComp.appOwner + envString + "/" + zcComp.appLinkName + "/" + componentTypeString
    }

    abstract class BaseUrlInfo(val openUrlString: String) {
        var windowType: String? = null
    }
    class OpenUrlInfo(openUrlString: String): BaseUrlInfo(openUrlString) {
        var appOwnerName = ""
        var environment = ZCEnvironment.PRODUCTION
        var appLinkName = ""
        var componentLinkName: String? = ""
        var componentType = ZCComponentType.UNKNOWN
        var componentLoadingType = 1
        var componentAction = ComponentAction.NONE
        var queryString: String? = ""
        var zcNextUrlInfo: String? = ""
        var fileName: String? = null
        var pdfOrientation: String? = null
        var pdfSize: String? = null
        var exportAction: String? = null
        var isRecordEditUrl = false
        var host: String? = null
        var isSectionUrl = false
        var isScriptHandling = false

        /**
         * Built on first access from the owner, link name and environment at that moment. Later
         * changes to those fields do not alter a value that was already built.
         */
        val zcApp: ZCApplication by lazy {
            getZCApplicationFromOpenUrlInfo(this)
        }

        fun setScheme(scheme: String?) {}

    }

    enum class ComponentAction {
        NONE,
        RECORD_SUMMARY,
        REPORT_PDF,
        REPORT_PRINT,
        EXPORT
    }

    class OpenUrlClientHelper(val activity: AppCompatActivity)
    {
        var fragment: Fragment? = null
        var requestCode = -1
        var remainingOpenUrlList: List<ZCOpenUrl> = ArrayList()
        var zohoUser : ZOHOUser? = null
        var isFromHtmlView : Boolean = false
        var htmlTag : ZCHtmlTag ? = null
        var isReloadFormAfterPrint = false
            /**
             * Can be changed only inside the class.
             */
            private set
        var isSpecialCodeToExecuteIfComponentNotExists = false
        var isPreviousFormIsOfflineCapable = false
    }

    /**
     * Each of these subclasses only copies the window type passed to its constructor into the base
     * field.
     */
    class UnHandledUrl(
        openUrlString: String,
        windowType: String?
    ): BaseUrlInfo(openUrlString) {
        init {
            this.windowType = windowType
        }
    }

    class MobileImageDownloadUrl(
        openUrlString: String,
        windowType: String?
    ): BaseUrlInfo(openUrlString) {
        init {
            this.windowType = windowType
        }
    }

    class ImageDownloadUrl(
        openUrlString: String,
        windowType: String?,
        val fileName: String,
        val headers: Map<String, String>?
    ): BaseUrlInfo(openUrlString) {
        init {
            this.windowType = windowType
        }
    }

}
