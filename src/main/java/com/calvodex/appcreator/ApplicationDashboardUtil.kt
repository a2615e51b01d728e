package com.calvodex.appcreator

import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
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
}
