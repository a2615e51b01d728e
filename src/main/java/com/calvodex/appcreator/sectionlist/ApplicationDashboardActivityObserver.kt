/*
 * Reacts to each Resource<Boolean> state emitted for the dashboard activity. It hides the progress
 * bar once loading ends, and shows it during loading when the async properties ask for it. On
 * error it shows a reload page, and on success it reveals the section list. A success that arrives
 * while the activity's isNeedToUpdateAndroidResource flag is set also clears that flag and posts a
 * delayed recreate of the activity.
 */
package com.calvodex.appcreator.sectionlist

import android.os.Handler
import android.widget.RelativeLayout

import androidx.lifecycle.Observer

import com.calvodex.appcreator.R
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus

internal class ApplicationDashboardActivityObserver(val activity: ApplicationDashboardActivityKt): Observer<Resource<Boolean>>{

    override fun onChanged(resource: Resource<Boolean>) {
        if(resource.status != ResourceStatus.LOADING){
            ZCBaseUtil.dismissProgressBar(activity.progressBarLayout)
        }
        if(resource.status == ResourceStatus.LOADING){
            if(resource.asyncProperties.showLoading){
                ZCBaseUtil.showProgressBar(activity,activity.progressBarLayout )
            }
        }
        if(resource.status == ResourceStatus.ERROR){
            // An exception whose type is 5 puts its reload page in the message display layout. Any
            // other error, including one with a null exception, uses the network error layout.
            if(resource.zcException != null && resource.zcException!!.type == 5){
                ZCBaseUtil.showReloadPageForKotlinCoroutine(
                    activity,
                    activity.findViewById<RelativeLayout>(R.id.relativelayoutformessagedisplay),
                    resource.zcException,
                    resource.asyncProperties
                )
            }else{
                ZCBaseUtil.showReloadPageForKotlinCoroutine(
                    activity,
                    activity.networkErrorLayout,
                    resource.zcException,
                    resource.asyncProperties
                )
            }
        }
        if(resource.status == ResourceStatus.SUCCESS){
            activity.showSectionListLayoutAfterSplash()
        }
        if(resource.status == ResourceStatus.SUCCESS && activity.isNeedToUpdateAndroidResource){
            // The flag is cleared before the recreate is posted, so a later success does not post
            // another recreate unless the flag is set again.
            activity.isNeedToUpdateAndroidResource = false
            // The no-argument Handler uses the current thread's looper, and the runnable recreates
            // the activity 150 ms later.
            Handler().postDelayed(ApplicationDashboardActivityObserverRunnable(this),150)

        }
    }

}
