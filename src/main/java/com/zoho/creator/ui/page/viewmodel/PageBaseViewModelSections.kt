/*
 * Loads the section list for an open-URL holder's app, passing whether the network is up, then
 * lets a helper add the target component if needed.
 */
package com.zoho.creator.ui.page.viewmodel

import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.OpenUrlValueHolder

fun PageBaseViewModel.fetchSectionListForHolder(valueHolder: OpenUrlValueHolder): List<ZCSection>? {
    // Invalid app details yield null without any fetch.
    if (!valueHolder.isAppDetailsValid) return null
    return ZOHOCreator.getSectionList(
        valueHolder.openUrlInfo.zcApp, ZCBaseUtil.isNetworkAvailable(applicationInstance)
    ).also {
        ZCBaseUtilKt.checkAndAddComponentsIfRequired(
            valueHolder.openUrlInfo.zcApp, it, valueHolder.openUrlInfo.componentLinkName
        )
    }
}
