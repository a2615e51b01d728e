/*
 * Looks up the full definition of a component from its owner, app and link names. On the V2 API it
 * asks for component details; otherwise it builds an application and searches its section list.
 */
package com.zoho.creator.ui.page

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil

internal fun findTempComponent(zcComponent: ZCComponent): ZCComponent? {
    if (ZOHOCreator.isV2API()) {
        val componentLinkNames = ArrayList<String>()
        componentLinkNames.add(zcComponent.componentLinkName)
        val componentList = ZOHOCreator.getComponentDetails(zcComponent.zcApp, componentLinkNames)
        // Only the first result is used; an empty list falls through to null.
        if (!componentList.isEmpty()) {
            return componentList[0]
        }
    } else {
        // The app link name fills both name arguments.
        val zcApplication = ZCApplication(
            zcComponent.appOwner,
            zcComponent.appLinkName,
            zcComponent.appLinkName,
            true,
            null
        )
        val sectionsList = ZOHOCreator.getSectionList(zcApplication, false)
        return ZCBaseUtil.getComponentFromSections(
            sectionsList,
            zcComponent.appOwner,
            zcComponent.appLinkName,
            zcComponent.componentLinkName,
            false,
            null
        )
    }
    return null
}
