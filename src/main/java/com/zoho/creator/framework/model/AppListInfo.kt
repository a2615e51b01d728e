package com.zoho.creator.framework.model

/**
 * The answer of the application list: the workspace it is for, the user's rights there, and
 * the applications.
 */
class AppListInfo(
    val workSpace: ZCWorkSpace?,
    val isSuperAdmin: Boolean,
    val isC6WorkSpace: Boolean,
    val appList: List<ZCApplication>?
)
