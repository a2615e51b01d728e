/*
 * Declares what a form screen offers: button-click state, the loaded form and current button,
 * progress and focus control, temporary choice updates, UI rebuilds, user-input checks, a
 * thread-pool size and the submit-after-scan flow.
 */
package com.zoho.creator.ui.form

import com.zoho.creator.framework.model.components.form.ZCButton
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCForm

interface ZCFormMethodsInterface {

    fun isbuttonClickDone(): Boolean
    fun setButtonClickDone(buttonClickDone: Boolean)
    val loadedForm: ZCForm?

    var zCButton: ZCButton?

    fun showSubmitProgressBar(isSubmitAfterScan: Boolean)
    fun setTempChoices(updatedChoices: List<ZCChoice>)
    fun requestFocusToDummyView()
    fun keyboard()
    fun doButtonClick(button: ZCButton, checkMandatory: Boolean)
    /**
     * Callers that omit the argument pass false.
     */
    fun reBuildUI(rebuildSubformRecords: Boolean = false)
    fun checkAndCallOnUserInput(field: ZCField)
    fun delugeExectionThreadPoolSize(): Int
    fun submitAfterScan()

    val isSubmitAfterScanEnabled: Boolean
}
