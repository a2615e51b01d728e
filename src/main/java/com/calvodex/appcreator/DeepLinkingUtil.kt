package com.calvodex.appcreator

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.calvodex.appcreator.sectionlist.ApplicationDashboardActivityKt
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Opens a link into the app. Each screen that receives links says how it shows progress and what
 * it does with a link that it cannot open or that needs a sign-in first.
 */
abstract class DeepLinkingUtil(protected val activity: Activity) {

    private var showAlertDialogForErrorOccurredCase = false
    private var finishActivityWhileCancelingErrorReporting = false

    abstract fun buildUI(zcApp: ZCApplication, sectionsList: MutableList<ZCSection>)

    abstract fun getReloadPageId(): Int

    abstract fun getProgressBarId(): Int

    abstract fun getRequestCodeToLoadSection(): Int

    abstract fun isShowCrouton(): Boolean

    /** True when the screen handled a link that the app cannot open. */
    abstract fun handleReDirectionForUnsupportedLink(): Boolean

    /** True when the screen took the user to sign in first. */
    abstract fun handleReDirectionToLoginScreen(queryParams: Bundle): Boolean

    fun setShowAlertDialogForErrorOccurredCase(show: Boolean) {
        showAlertDialogForErrorOccurredCase = show
    }

    fun setFinishActivityWhileCancelingErrorRepoting(finish: Boolean) {
        finishActivityWhileCancelingErrorReporting = finish
    }

    /**
     * A link needs a signed-in user. It names a component of an application of the server the
     * user signed in to, as the app writes such links (OpenUrlUtil): scheme://server/owner
     * [/environment/development|stage]/app/#Form:link (or #Report:, #Page:), its query the
     * component's parameters. The application's sections are fetched, the screen builds its UI
     * from them, and the component opens in the screen of its type (ZCBaseUtil.chooseActivity)
     * with the deep-link extras that the splash's own start reads, or, for the application's
     * address without a component, the application's screen; without a request code the
     * component replaces this task, as the splash's start does.
     */
    fun loadURL(activity: Activity, data: Uri, intent: Intent) {
        val queryParams = Bundle()
        if (!data.isOpaque) {
            data.queryParameterNames.forEach { queryParams.putString(it, data.getQueryParameter(it)) }
        }
        if (!ZOHOUser.isUserLoggedIn) {
            if (!handleReDirectionToLoginScreen(queryParams)) showError(activity)
            return
        }
        val segments = if (data.isOpaque) emptyList() else data.pathSegments
        val isEnvironmentLink = segments.size >= 4 && segments[1] == "environment"
        // As the app's open-URL parser reads a link: the link name ends at "?", and a query written
        // after it is the link's query (#Form:New_Inspection?Site=North).
        val fragmentParts = data.fragment?.substringBefore('?')?.split(":")
        val query = data.encodedFragment?.substringAfter('?', "")?.ifEmpty { null } ?: data.encodedQuery
        // Without a fragment the link is the application's own address (a launcher shortcut's).
        val isApplicationLink = fragmentParts == null
        if (!data.authority.equals(ZOHOCreator.getCreatorServerDomain(), true) || segments.size < 2
            || !isApplicationLink && (fragmentParts!!.size < 2 || fragmentParts[0].lowercase(Locale.US) !in listOf("form", "report", "page"))
        ) {
            if (!handleReDirectionForUnsupportedLink()) showError(activity)
            return
        }
        val appLinkName = if (isEnvironmentLink) segments[3] else segments[1]
        val zcApp = ZCApplication(segments[0], appLinkName, appLinkName, false, null)
        if (isEnvironmentLink) {
            zcApp.currentEnvironment = when (segments[2]) {
                "development" -> ZCEnvironment.DEVELOPMENT
                "stage" -> ZCEnvironment.STAGE
                else -> ZCEnvironment.PRODUCTION
            }
        }
        val progressBar = activity.findViewById<RelativeLayout>(getProgressBarId())
        ZCBaseUtil.showProgressBar(activity, progressBar)
        CoroutineScope(Dispatchers.Main).launch {
            var user: ZOHOUser? = null
            val sections = try {
                withContext(Dispatchers.IO) {
                    user = ZOHOCreator.getZohoUser(false)
                    ZOHOCreator.getSelectedApplicationDetails(zcApp, true)
                }
            } catch (e: ZCException) {
                null
            }
            ZCBaseUtil.dismissProgressBar(progressBar)
            if (activity.isFinishing || activity.isDestroyed) return@launch
            val component = sections?.let {
                buildUI(zcApp, it.toMutableList())
                if (isApplicationLink) null else ApplicationDashboardUtil.getComponentFromLinkName(it, fragmentParts!![1], query)
            }
            if (sections == null || component == null && !isApplicationLink) {
                if (!handleReDirectionForUnsupportedLink()) showError(activity)
                return@launch
            }
            ZCTheme.setLayoutType(1)
            val componentIntent = if (component == null) {
                // The application's screen, with the sections just loaded.
                Intent(activity, ApplicationDashboardActivityKt::class.java).putExtra("ZCAPPLICATION", zcApp).putExtra("ISCACHED", true)
            } else {
                ZOHOCreator.setCurrentComponent(component)
                Intent().setClassName(activity, ZCBaseUtil.chooseActivityName(component.type))
                    .putExtra("DEEPLINKING_LOAD_SCREEN_SEPERATELY", true)
                    .putExtra("DEEPLINKING_COMPONENT_LINK_NAME", component.componentLinkName)
                    .putExtra("DEEPLINKING_QUERY_STRING", query)
                    .putExtra("DEEPLINKING_REPORT_LOAD_TYPE", 1.toShort())
            }
            componentIntent.putExtra("ZOHOUSER", user)
            if (getRequestCodeToLoadSection() < 0) {
                componentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(componentIntent)
                activity.finish()
            } else {
                activity.startActivityForResult(componentIntent, getRequestCodeToLoadSection())
            }
        }
    }

    private fun showError(activity: Activity) {
        if (!showAlertDialogForErrorOccurredCase) {
            if (isShowCrouton()) {
                Toast.makeText(activity, R.string.commonerror_message_unabletoopenthespecifiedscreen, Toast.LENGTH_LONG).show()
            }
            if (finishActivityWhileCancelingErrorReporting) activity.finish()
            return
        }
        AlertDialog.Builder(activity)
            .setMessage(R.string.commonerror_message_unabletoopenthespecifiedscreen)
            .setPositiveButton(R.string.ui_label_ok, null)
            .setOnDismissListener {
                if (finishActivityWhileCancelingErrorReporting) activity.finish()
            }
            .show()
    }
}
