package com.zoho.creator.ui.form

import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.framework.model.components.ZCComponent

/** Tells the host app's form listeners (ZCFormDelegate) that the form's record was submitted. */
fun notifyFormSubmitSuccess(activity: AppCompatActivity, component: ZCComponent) {
    for (listener in ZCFormDelegate.formEventListeners) {
        listener.onFormSubmitSuccess(activity, component)
    }
}
