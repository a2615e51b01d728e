/*
 * Stand-in for the app store's in-app review flow, which cannot be had here: the store is not on
 * this machine, so every request for a review flow fails, as it does on a device without the
 * store.
 */
package com.calvodex.appcreator

import androidx.appcompat.app.AppCompatActivity

import com.zoho.creator.ui.base.TaskListener

class PlayCoreInAppRatingHandler(private val activity: AppCompatActivity, private val isTestMode: Boolean) {

    fun requestReviewFlow(taskListener: TaskListener) {
        activity.runOnUiThread {
            taskListener.onFailure(IllegalStateException("No app store on this device"))
        }
    }
}
