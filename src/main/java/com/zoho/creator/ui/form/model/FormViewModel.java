package com.zoho.creator.ui.form.model;

import androidx.lifecycle.ViewModel;

import com.zoho.creator.framework.model.components.form.ZCActionResult;
import com.zoho.creator.framework.model.components.form.ZCButton;
import com.zoho.creator.framework.model.components.form.ZCField;
import com.zoho.creator.framework.model.components.form.ZCForm;

/**
 * What the form screen keeps across a recreation: the loaded form, the button click that waits
 * for running field scripts, whether rules run, the submit's result. Java: its callers use both
 * isButtonClickDone and setButtonClickDone(), and property forms.
 */
public class FormViewModel extends ViewModel {

    private ZCForm loadedForm;
    private boolean buttonClickDone;
    private boolean retainActionLoader;
    private boolean rulesRunning;
    private ZCButton zcButton;
    private ZCField baseSubFormField;
    private boolean videoCompressionRunning;
    private ZCActionResult submitResult;

    public ZCForm getLoadedForm() {
        return loadedForm;
    }

    public void setLoadedForm(ZCForm loadedForm) {
        this.loadedForm = loadedForm;
    }

    /** A button was clicked while field scripts ran; the click is made once they end. */
    public boolean isButtonClickDone() {
        return buttonClickDone;
    }

    public void setButtonClickDone(boolean buttonClickDone) {
        this.buttonClickDone = buttonClickDone;
    }

    /** The action loader stays on screen for the next step (a pending click). */
    public boolean isRetainActionLoader() {
        return retainActionLoader;
    }

    public void setRetainActionLoader(boolean retainActionLoader) {
        this.retainActionLoader = retainActionLoader;
    }

    public boolean isRulesRunning() {
        return rulesRunning;
    }

    public void setRulesRunning(boolean rulesRunning) {
        this.rulesRunning = rulesRunning;
    }

    /** The button whose click waits for the field scripts. */
    public ZCButton getZcButton() {
        return zcButton;
    }

    public void setZcButton(ZCButton zcButton) {
        this.zcButton = zcButton;
    }

    /** The subform field whose row is being entered, when the screen shows a subform row. */
    public ZCField getBaseSubFormField() {
        return baseSubFormField;
    }

    public void setBaseSubFormField(ZCField baseSubFormField) {
        this.baseSubFormField = baseSubFormField;
    }

    public boolean isSubFormEntry() {
        return baseSubFormField != null;
    }

    public boolean getVideoCompressionRunning() {
        return videoCompressionRunning;
    }

    public void setVideoCompressionRunning(boolean videoCompressionRunning) {
        this.videoCompressionRunning = videoCompressionRunning;
    }

    /** The server's answer to the last submit. */
    public ZCActionResult getSubmitResult() {
        return submitResult;
    }

    public void setSubmitResult(ZCActionResult submitResult) {
        this.submitResult = submitResult;
    }
}
