/*
 * Each framework callback either forwards to one of the app's helpers, with null messages turned
 * into "", or does the work here, as with geocoding and the browser. The TLS report state is a
 * single flag in the "Login" preferences. addNonFatelExceptionOnlyOnceForSSLVersion sets it on its
 * first report, and changePreferenceIfSSLVersionUpgraded(true) removes it, so a later downgrade is
 * reported again. The phone-number and offline-lookup callbacks throw
 * UnsupportedOperationException if they are ever reached.
 */
package com.calvodex.appcreator

import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.framework.interfaces.MobileInterface
import com.zoho.creator.framework.interfaces.TaskStatusCallback
import com.zoho.creator.framework.model.components.form.ZCField
import org.json.JSONObject

/**
 * The app's side of the framework's MobileInterface, handed to ZOHOCreator.init by
 * ZCreatorApplication: the SSL consent's timing (MobileUtilNew), sign-out (MobileUtil), the browser,
 * analytics and error reports (CreatorJAnalyticsUtil), and geocoding of addresses.
 */
class MobileInterfaceImpl(private val context: Context) : MobileInterface {

    /** This build signs in to an on-premise server only. */
    override fun isBaihuiLogin(): Boolean = false

    /** "latitude, longitude" of the first place the device's geocoder finds; "" when none. */
    @Suppress("DEPRECATION")
    override fun getCoordinates(address: String): String {
        // Without a geocoder backend on the device, no lookup is tried and the result is "".
        if (!Geocoder.isPresent()) {
            return ""
        }
        val place = try {
            // Asks for at most one match; the call is synchronous and may use the network, so it
            // blocks the calling thread.
            Geocoder(context).getFromLocationName(address, 1)?.firstOrNull()
        } catch (e: java.io.IOException) {
            // An I/O failure, like an empty or missing result, ends in "".
            null
        } ?: return ""
        // A match at 12.5, 77.25 gives "12.5, 77.25", both values printed as Kotlin doubles.
        return "${place.latitude}, ${place.longitude}"
    }

    override fun signOutFromApp(appCompatActivity: AppCompatActivity) {
        MobileUtil.signOut(appCompatActivity, false, true)
    }

    override fun openUrlInBrowser(appCompatActivity: AppCompatActivity, url: String) {
        // The URL string is parsed as given, and the system chooses the app that views it.
        appCompatActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun reportError(context: Context, message: String?, saveReportLocally: Boolean, imagePathList: List<Uri>, listener: TaskStatusCallback) {
        // The helper takes a non-null message, so null is sent as "".
        CreatorJAnalyticsUtil.reportError(context, message ?: "", saveReportLocally, imagePathList, listener)
    }

    override fun submitFeedback(context: Context, message: String?, autoAttachLogs: Boolean, autoAttachScreenshot: Boolean, imagePathList: List<Uri>, listener: TaskStatusCallback) {
        CreatorJAnalyticsUtil.submitFeedback(context, message ?: "", autoAttachLogs, autoAttachScreenshot, imagePathList, listener)
    }

    override fun addJAnalyticsEvent(eventName: Int) {
        CreatorJAnalyticsUtil.addEvent(eventName)
    }

    override fun addJAnalyticsEvent(eventName: Int, eventProperties: HashMap<String, String>) {
        // Copies the properties into a new map typed with nullable keys and values, which the
        // helper's parameter requires; the caller's map is left unchanged.
        CreatorJAnalyticsUtil.addEvent(eventName, HashMap<String?, String?>(eventProperties))
    }

    override fun addJAnalyticsNonFatalException(message: String, exception: Throwable, eventProperties: JSONObject) {
        // Only the exception and the properties reach the helper.
        CreatorJAnalyticsUtil.setNonFatalException(exception, eventProperties)
    }

    override fun addJAnalyticsNonFatelException(message: String, exception: Throwable) {
        CreatorJAnalyticsUtil.setNonFatalException(exception)
    }

    // The phone-number helpers and the offline lookup record have no caller in this app.
    override fun getDialCodeFormRegion(regionCode: String): String = throw UnsupportedOperationException()

    override fun getRegionCodeFromNumber(contact: String): String = throw UnsupportedOperationException()

    override fun removePrependedZero(initialNumber: String, initialRegionCode: String): String = throw UnsupportedOperationException()

    override fun getInitialRegionCode(contactField: ZCField): String = throw UnsupportedOperationException()

    override fun storeOfflineLookupAccessDetails(appLinkName: String, formLinkName: String, source: Int) {
        throw UnsupportedOperationException()
    }

    /** A device without TLS 1.2 is reported once, until it has TLS 1.2 again. */
    override fun addNonFatelExceptionOnlyOnceForSSLVersion(s: Array<String>) {
        // The same preferences file and key that changePreferenceIfSSLVersionUpgraded clears.
        val preferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE)
        // The first call finds no flag (default false), so it reports and sets the flag; later
        // calls do nothing until the flag is removed.
        if (!preferences.getBoolean(SSL_VERSION_REPORTED, false)) {
            CreatorJAnalyticsUtil.setNonFatalException(Exception("TLSv1.2 not supported: " + s.joinToString()))
            // apply updates the in-memory value at once, so a call made right after already sees
            // true.
            preferences.edit().putBoolean(SSL_VERSION_REPORTED, true).apply()
        }
    }

    override fun changePreferenceIfSSLVersionUpgraded(status: Boolean) {
        // A false status leaves the flag in place, so no new report is made.
        if (status) {
            context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().remove(SSL_VERSION_REPORTED).apply()
        }
    }

    override fun isConsentShouldShownToUserForSSLError(context: Context): Boolean =
        MobileUtilNew.isConsentShouldShownToUserForSSLError(context)

    override fun notifyConsentScreenShownToUserForSSLError(context: Context) {
        MobileUtilNew.notifyConsentScreenShownToUserForSSLError(context)
    }

    private companion object {
        /**
         * The preferences key shared by the report and the clear.
         */
        const val SSL_VERSION_REPORTED = "SSL_VERSION_EXCEPTION_REPORTED"
    }
}
