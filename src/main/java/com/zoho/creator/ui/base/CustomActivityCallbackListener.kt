package com.zoho.creator.ui.base

/**
 * A listener that a fragment registers with its activity (PageModuleUIHelper.registerActivityCallback)
 * to hear of the activity's callbacks.
 */
interface CustomActivityCallbackListener {

    /** The activity's back press; true when the listener handled it. */
    fun onBackPressed(): Boolean
}
