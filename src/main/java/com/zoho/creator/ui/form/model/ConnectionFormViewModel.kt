/*
 * Holds a connection form and submits its authorization parameters. initWithData must run first to
 * set the form and mark the model initialized. submitAuthParamFields then fills the caller's
 * AsyncProperties from the model's loader, crouton and page-id settings. It sends the form's
 * submit JSON as the authorization request and posts the outcome to authParamSubmitEvent for
 * observers.
 */
package com.zoho.creator.ui.form.model

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.form.ZCButton
import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.framework.model.connection.ZCConnectionForm
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.connection.OAuthAuthorizationResult
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import kotlinx.coroutines.launch

public class ConnectionFormViewModel(val applicationInstance: Application) : BaseViewModel(applicationInstance) {

    public var zcButton: ZCButton? = null
    public val authParamSubmitEvent: MutableLiveData<ZCActionResult> = MutableLiveData()
    public var isShowCrouton = false
    public var progressBarId = 0
    public var reloadPageId = 0
    public var isButtonClickDone = false
    public var isRulesRunning = false
    public var retainActionLoader = false
    public val connectionForm: MutableLiveData<ZCConnectionForm> = MutableLiveData<ZCConnectionForm>()
    public var isInitialized: Boolean = false
        private set

    fun initWithData(connectionForm: ZCConnectionForm) {
        this.connectionForm.value = connectionForm
        isInitialized = true
    }

    fun submitAuthParamFields(zcApplication: ZCApplication, zcConnection: ZCConnection, asyncProperties: AsyncProperties, oAuthAuthorizationResult: OAuthAuthorizationResult?) {
        // retainActionLoader acts once: when set, this submit does not show the loader and clears
        // the flag, so the next submit shows it again.
        if (retainActionLoader) {
            retainActionLoader = false
            asyncProperties.isShowLoading = false
        }
        asyncProperties.isDismissLoading = false
        asyncProperties.progressbarId = progressBarId
        asyncProperties.networkErrorId = reloadPageId
        asyncProperties.isShowCrouton = isShowCrouton
        asyncProperties.loaderType = 997
        asyncProperties.loaderText = ZCBaseUtil.getLoaderText()

        viewModelScope.launch {
            val result = executeAsync(applicationInstance, asyncProperties) {
                // If no form has been set, the block yields null and no request is made.
                connectionForm.value?.let {
                    // The OAuth result JSON goes into the form's submit JSON when present, and
                    // null is passed when it is absent.
                    ZOHOCreator.createAuthorizationForConnection(zcApplication, zcConnection, it.getJsonStringForSubmit(oAuthAuthorizationResult?.resultJsonString))
                }
            }
            // postValue hands the result to the main thread, and observers see only the latest
            // value if several posts arrive before delivery.
            authParamSubmitEvent.postValue(result)
        }
    }

    fun setExitFromForm(b: Boolean) {

    }
}
