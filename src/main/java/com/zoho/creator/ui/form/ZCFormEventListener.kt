package com.zoho.creator.ui.form

import androidx.appcompat.app.AppCompatActivity

import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.form.ZCButton

/**
 * Form event callbacks. onFormSubmitSuccess has an empty default, so implementers only have to
 * provide the stateless button callback.
 */
interface ZCFormEventListener{

    /**
     * This method will be called when form is submitted successfully.
     */
    fun onFormSubmitSuccess(activity: AppCompatActivity,zcComponent: ZCComponent){

    }

    /**
     * This method will be called when the click action of button configured for stateless form is executed.
     */
    fun onStatelessFormButtonActionExecuted(
        activity: AppCompatActivity,
        formComponent: ZCComponent,
        button: ZCButton
    )

}
