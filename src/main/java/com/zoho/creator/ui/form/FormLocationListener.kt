/*
 * Gates form loading on a device location. When a request starts, it shows a resized loader dialog
 * and stores it on the fragment, so every callback can test and dismiss the same dialog. It
 * accepts the first fix that is within the geofence (when geofencing is on) and accurate to 60 m.
 * Then it detaches itself, dismisses the loader and asks the fragment to build the form. If
 * updates stop first, it falls back to the fragment's last known location or shows an error. The
 * two flags make sure the form is built only once and that the stop callback is skipped once
 * dismissal has been handled here.
 */
package com.zoho.creator.ui.form

import android.location.Location
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.form.ZCGeoFence
import com.zoho.creator.ui.base.MCLocation
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import kotlin.jvm.internal.Ref

class FormLocationListener(private val fragment: FormFragment, private val loadedFormTempObj: ZCForm, private val geoFence: ZCGeoFence?, private val mcLocation: Ref.ObjectRef<MCLocation>) : MCLocation.MCLocationListener {

   /**
    * Becomes true on the first accepted fix, so later fixes never request a second build from this
    * listener.
    */
   private var isBuildUICalled = false
   /**
    * True once this listener has taken charge of closing the loader. onStopLocationUpdates then
    * skips its fallback. It is reset at each new request start.
    */
   private var isDismissProgressBarCalled = false
   /**
    * Stays -1 until a request starts. After that it holds the time the loader was shown, which
    * decides whether the build is delayed.
    */
   private var dialogShownTime: Long = -1

   override fun onLocationRequestStart() {
      // A loader is already showing, so this start is ignored and the existing state is left as it
      // is.
      if (fragment.progressBarForLocationFetching != null && fragment.progressBarForLocationFetching!!.isShowing) {
         Log.e("FormFragment", "Location Loader Dialog is trying to display more than once.")
         return
      }
      isDismissProgressBarCalled = false
      if (fragment.isIndividualFormFlow) {
         fragment.fragmentView!!.findViewById<ZCCustomTextView>(R.id.form_in_html_view_loading_message_textview).visibility = View.VISIBLE
      }
      fragment.fragmentView!!.findViewById<LinearLayout>(R.id.form_custom_info_display_layout).visibility = View.GONE
      ZCBaseUtil.setLoaderType(998)
      ZCBaseUtil.setShowLoading(true)
      val loaderText = fragment.mActivity.resources.getString(R.string.form_geolocation_loader_message) + "..."
      ZCBaseUtil.setLoaderText(loaderText)
      ZCBaseUtil.showProgressBar(fragment.mActivity, null)
      // The dialog created by showProgressBar is kept on the fragment so that later callbacks and
      // removeListener's caller can dismiss it.
      fragment.progressBarForLocationFetching = ZCBaseUtil.getAsyncTaskProgressBar()
      if (fragment.progressBarForLocationFetching != null && fragment.progressBarForLocationFetching!!.window != null) {
         val context = fragment.progressBarForLocationFetching!!.context
         val asyncProgressBarLayout = fragment.progressBarForLocationFetching!!.findViewById<RelativeLayout>(R.id.relLayoutActionLoader)
         val asyncProgressTextView = fragment.progressBarForLocationFetching!!.findViewById<ZCCustomTextView>(R.id.textViewLoadingProgressBar)
         if (asyncProgressBarLayout != null && asyncProgressTextView != null) {
            // Sizes are in dp, converted to pixels. At density 2.0 the minimum height becomes 220
            // px and the width (line below) 420 px.
            asyncProgressBarLayout.minimumHeight = (110 * context.resources.displayMetrics.density).toInt()
            val asyncProgressDialogLayout = fragment.progressBarForLocationFetching!!.window!!.attributes
            asyncProgressDialogLayout.width = (210 * context.resources.displayMetrics.density).toInt()
            fragment.progressBarForLocationFetching!!.window!!.attributes = asyncProgressDialogLayout
         }
      }
      dialogShownTime = System.currentTimeMillis()
   }

   override fun onLocationChanged(location: Location) {
      // Brings the loader back if it was hidden while fixes are still arriving.
      if (fragment.progressBarForLocationFetching != null && !fragment.progressBarForLocationFetching!!.isShowing) {
         fragment.progressBarForLocationFetching!!.show()
      }
      // When geofencing is enabled, geoFence must be non-null. Fixes outside the range are dropped
      // and the listener waits for the next one.
      if (loadedFormTempObj.isGeoFenceEnabled && !geoFence!!.isLocationWithinTheGeoRange(location)) {
         return
      }
      // Accuracy is a radius in metres, so a 75 m fix is skipped while a 40 m fix is accepted.
      if (location.accuracy > 60) {
         return
      }
      if (!isBuildUICalled) {
         isBuildUICalled = true
         // The loader must have been visible for more than 400 ms. A fix arriving at 900 ms builds
         // at once, while one at 250 ms takes the delayed branch below.
         if (System.currentTimeMillis() - dialogShownTime > 400) {
            if (fragment.progressBarForLocationFetching != null && fragment.progressBarForLocationFetching!!.isShowing) {
               ZCBaseUtil.dismissProgressDialog(fragment.progressBarForLocationFetching!!)
            }
            // The listener is detached before the build, so no further fixes reach this object.
            removeListener()
            fragment.callBuildUIOrShowErrorMessageIfNeccessary(loadedFormTempObj, location, false)
         } else {
            // Set before detaching, so onStopLocationUpdates does nothing while the delayed build
            // is pending.
            isDismissProgressBarCalled = true
            removeListener()
            // Keep the loader on screen for a moment so it does not just flash
            Handler().postDelayed({
               if (fragment.progressBarForLocationFetching != null && fragment.progressBarForLocationFetching!!.isShowing) {
                  ZCBaseUtil.dismissProgressDialog(fragment.progressBarForLocationFetching!!)
               }
               fragment.callBuildUIOrShowErrorMessageIfNeccessary(loadedFormTempObj, location, false)
            }, 400)
         }
      }
   }

   override fun onGPSEnableRequestCanceled() {
      val message = fragment.mActivity.resources.getString(R.string.form_geolocation_message_turnonlocationservice)
      // Shows a "turn on" button with no click listener passed.
      fragment.showInfoMessageForGeoLocation(message, fragment.mActivity.resources.getString(R.string.form_geolocation_label_turnon), null)
   }

   override fun onStopLocationUpdates() {
      // Acts only if this listener has not already dismissed the loader and the loader is still
      // showing, that is, updates stopped before any fix was accepted.
      if (!isDismissProgressBarCalled && fragment.progressBarForLocationFetching != null && fragment.progressBarForLocationFetching!!.isShowing) {
         ZCBaseUtil.dismissProgressDialog(fragment.progressBarForLocationFetching!!)
         val lastLocation = fragment.getLastKnownLocation()
         if (lastLocation == null) {
            // With a geofence, the geofence's own error text is shown instead of the permission
            // message.
            if (geoFence != null) {
               fragment.showInfoMessageForGeoLocation(geoFence.errorMessageToDisplayWhenOutsideGeofencingArea, null, null)
            } else {
               val formLoadingErrorMessage = fragment.mActivity.resources.getString(R.string.form_geolocation_message_allowlocationpermission, fragment.mActivity.resources.getString(R.string.ui_label_appname))
               fragment.showInfoMessageForGeoLocation(formLoadingErrorMessage, null, null)
            }
         } else {
            // The last known location is passed on without the geofence or accuracy checks applied
            // to live fixes.
            fragment.callBuildUIOrShowErrorMessageIfNeccessary(loadedFormTempObj, lastLocation, false)
         }
      }
   }

   override fun onConnectionFailed() {
   }

   /**
    * Detaches this listener from the MCLocation held in the shared Ref, destroys the activity's
    * MCLocation and clears the fragment's reference. It needs mcLocation.element to be non-null
    * and mActivity to be a ZCBaseActivity.
    */
   private fun removeListener() {
      mcLocation.element!!.removeLocationListener(this)
      (fragment.mActivity as ZCBaseActivity).destroyMCLocation(false)
      fragment.mcLocationListener = null
   }

   private fun dismissProgressBar() {
      // Set first, so a later onStopLocationUpdates does not fall back to the last known location.
      isDismissProgressBarCalled = true
      if (fragment.progressBarForLocationFetching != null && fragment.progressBarForLocationFetching!!.isShowing) {
         ZCBaseUtil.dismissProgressDialog(fragment.progressBarForLocationFetching!!)
      }
   }

   override fun onMockLocationEnabled() {
      dismissProgressBar()
      val mockSettingsErrorMessage = fragment.mActivity.resources.getString(R.string.form_geolocation_message_disablemocklocation)
      val buttonName = fragment.mActivity.resources.getString(R.string.permissions_message_gotosettings)
      // The settings button's listener is given this listener object.
      fragment.showInfoMessageForGeoLocation(mockSettingsErrorMessage, buttonName, MockLocationSettingsClickListener(this))
   }

   override fun onLocationUnAvailable() {
      dismissProgressBar()
      val permissionDeniedMessage = fragment.mActivity.resources.getString(R.string.form_geolocation_message_retry)
      // Offers a Retry button with no click listener passed.
      fragment.showInfoMessageForGeoLocation(permissionDeniedMessage, fragment.mActivity.getString(R.string.Retry), null)
   }
}
