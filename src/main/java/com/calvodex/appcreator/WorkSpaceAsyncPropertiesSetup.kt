/*
 * Async-load settings for a workspace picked in the switcher. They set the progress and error
 * layouts and action ID 3. A retry reloads that same workspace.
 */
package com.calvodex.appcreator

import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.ui.base.AsyncProperties

/**
 * owner is kept so the retry action can reach the fragment through owner.owner.fragment.
 */
class WorkSpaceAsyncPropertiesSetup(val owner: WorkSpaceItemClickListener, val workSpace: ZCWorkSpace):(AsyncProperties)-> Unit{
    override fun invoke(properties: AsyncProperties) {
        properties.progressbarId = R.id.relativelayout_progressbar
        properties.networkErrorId = R.id.networkerrorlayout
        properties.setActionID(3)
        properties.setRetryFun(RetryWorkSpaceLoadAction(this))
    }

}
