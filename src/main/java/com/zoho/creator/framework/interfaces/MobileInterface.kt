/*
 * Declares the host-app callbacks the framework relies on for sign-out, browser links, error and
 * feedback reporting, analytics events, phone-number region handling, offline lookup tracking and
 * SSL-error consent. Every member is abstract, so an implementation must supply all of them.
 */
package com.zoho.creator.framework.interfaces

import android.content.Context
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.framework.model.components.form.ZCField
import org.json.JSONObject

open interface MobileInterface {
    fun isBaihuiLogin(): Boolean
    fun getCoordinates(address: String): String
    fun signOutFromApp(appCompatActivity: AppCompatActivity)
    fun openUrlInBrowser(appCompatActivity: AppCompatActivity, url: String)
    /**
     * The outcome reaches the caller through the TaskStatusCallback; nothing is returned.
     */
    fun reportError(context: Context, message: String?, saveReportLocally: Boolean, imagePathList: List<Uri>, listener: TaskStatusCallback)
    fun submitFeedback(context: Context, message: String?, autoAttachLogs: Boolean, autoAttachScreenshot: Boolean, imagePathList: List<Uri>, listener: TaskStatusCallback)
    fun addJAnalyticsEvent(eventName: Int)
    /**
     * Same event call as above, with extra string properties.
     */
    fun addJAnalyticsEvent(eventName: Int, eventProperties: HashMap<String, String>)
    fun addJAnalyticsNonFatalException(message: String, exception: Throwable, eventProperties: JSONObject)
    fun addJAnalyticsNonFatelException(message: String, exception: Throwable)
    fun getDialCodeFormRegion(regionCode: String): String
    fun getRegionCodeFromNumber(contact: String): String
    fun removePrependedZero(initialNumber: String, initialRegionCode: String): String
    fun getInitialRegionCode(contactField: ZCField): String
    fun storeOfflineLookupAccessDetails(appLinkName: String, formLinkName: String, source: Int)
    /**
     * The SSL members take a string array, a boolean status and a Context, and the consent pair
     * splits asking whether to show the screen from recording that it was shown.
     */
    fun addNonFatelExceptionOnlyOnceForSSLVersion(s: Array<String>)
    fun changePreferenceIfSSLVersionUpgraded(status: Boolean)
    fun isConsentShouldShownToUserForSSLError(context: Context): Boolean
    fun notifyConsentScreenShownToUserForSSLError(context: Context)
}
