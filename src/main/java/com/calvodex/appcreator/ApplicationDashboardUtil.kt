package com.calvodex.appcreator

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt

/**
 * Finding and opening an application's components.
 */
object ApplicationDashboardUtil {

    /** The component of that link name in the sections, carrying the link's query string. */
    fun getComponentFromLinkName(sectionList: List<ZCSection>, componentLinkName: String?, queryString: String?): ZCComponent? {
        if (componentLinkName == null) {
            return null
        }
        val component = ZCBaseUtilKt.getComponentMatchingLinkName(sectionList, componentLinkName).component
        if (component != null && queryString != null) {
            component.queryString = queryString
        }
        return component
    }

    /**
     * Opens the component in the screen of its type (ZCBaseUtil.chooseActivity), started from the
     * fragment (no result is asked for: its callers read none). The component is the current one
     * from here on.
     */
    @JvmStatic
    fun startComponentIntent(activity: ZCBaseActivity, fragment: Fragment, sectionList: List<ZCSection>,
                             zcComponent: ZCComponent, zohoUser: ZOHOUser?, showNoPermissionError: Boolean) {
        ZOHOCreator.currentSectionList = sectionList
        ZOHOCreator.setCurrentComponent(zcComponent)
        val intent = Intent(activity, ZCBaseUtil.chooseActivity(zcComponent.type))
        intent.putExtra("ZOHOUSER", zohoUser)
        intent.putExtra("SHOW_NO_PERMISSION_ERROR", showNoPermissionError)
        fragment.startActivity(intent)
    }

    /**
     * The fragment that shows the component inside the application's screen (the drawer layout),
     * found by name in the module of the component's type, or null when that module's fragment
     * is not in the app.
     */
    @JvmStatic
    fun getFragmentForComponent(sectionList: List<ZCSection>, zcComponent: ZCComponent, arguments: Bundle?,
                                showNoPermissionError: Boolean): Fragment? {
        val className = when (zcComponent.type) {
            ZCComponentType.REPORT -> "com.zoho.creator.ui.report.base.ReportFragment"
            ZCComponentType.PAGE -> "com.zoho.creator.ui.page.HTMLPageFragment"
            ZCComponentType.ZML_PAGE -> "com.zoho.creator.ui.page.ZMLPageFragment"
            else -> "com.zoho.creator.ui.form.FormFragment"
        }
        val fragment = try {
            Class.forName(className).getDeclaredConstructor().newInstance() as? Fragment
        } catch (e: ReflectiveOperationException) {
            null
        } ?: return null
        ZOHOCreator.currentSectionList = sectionList
        ZOHOCreator.setCurrentComponent(zcComponent)
        val fragmentArguments = arguments ?: Bundle()
        fragmentArguments.putBoolean("SHOW_NO_PERMISSION_ERROR", showNoPermissionError)
        fragment.arguments = fragmentArguments
        return fragment
    }

    /** The icon of a section, or of a component by its type, as a font-icon text. */
    @JvmStatic
    fun setSectionOrComponentIconInTextView(activity: AppCompatActivity, sectionOrComponent: Any?, textView: TextView) {
        val iconId = when {
            sectionOrComponent is ZCSection -> R.string.icon_section
            sectionOrComponent is ZCComponent && sectionOrComponent.type == ZCComponentType.REPORT -> R.string.icon_component_report
            sectionOrComponent is ZCComponent && (sectionOrComponent.type == ZCComponentType.PAGE
                    || sectionOrComponent.type == ZCComponentType.ZML_PAGE) -> R.string.icon_component_page
            else -> R.string.icon_component_form
        }
        textView.text = activity.getString(iconId)
    }
}
