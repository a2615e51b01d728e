package com.zoho.creator.framework.databases.user.daos

import com.zoho.creator.framework.model.AppListInfo
import com.zoho.creator.framework.model.ZCApplication

/**
 * The cached application list of the signed-in user (table zc_applications).
 */
interface ZCAppTable {

    fun insertApplicationList(workspaceId: String?, appListInfo: AppListInfo, mobileAppType: Int, updatedTime: Long)

    fun getAllApplicationList(workspaceId: String?): List<ZCApplication>

    fun isApplicationExistsForMobileAppType(mobileAppType: Int): Boolean
}
