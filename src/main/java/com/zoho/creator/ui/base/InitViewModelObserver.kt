package com.zoho.creator.ui.base

import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus

/**
 * Observes a view model's screen resource and gives each state the default screen handling
 * (loader, reload page, sign-out on an invalid session), then tells the callback.
 */
class InitViewModelObserver(
    private val activity: AppCompatActivity,
    private val rootView: View,
    private val callback: ZCCommonCoroutineCallbackHandling?
) : Observer<Resource<String>> {

    override fun onChanged(resource: Resource<String>?) {
        ZCBaseUtilKt.doDefaultScreenHandlingForResource(activity, rootView, resource, callback)
        // An error that neither a reload page nor sign-out (types 5 and 10) shows is told in an
        // alert dialog when the task asks for it.
        if (resource != null && resource.status == ResourceStatus.ERROR) {
            val properties = resource.asyncProperties
            val type = resource.zcException?.type
            if (properties.getShowAlertDialogForErrorOccurredCase() && properties.getNetworkErrorId() == 0
                && type != 10 && type != 5 && !activity.isFinishing) {
                val message = resource.zcException?.message ?: activity.getString(R.string.commonerror_erroroccured)
                AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
            }
        }
    }
}
