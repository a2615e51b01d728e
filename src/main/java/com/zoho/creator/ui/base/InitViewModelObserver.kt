package com.zoho.creator.ui.base

import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.zoho.creator.ui.base.common.Resource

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
    }
}
