package com.zoho.creator.ui.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings

/**
 * The device's location for an activity: asks the user to switch GPS on when it is off, and
 * hands location updates to a listener (a map in a page waits for the current location).
 */
class MCLocation(private val activity: ZCBaseActivity) {

    /** What a location request reports; a listener overrides the reports it acts on. */
    interface MCLocationListener {
        /** Updates are being asked for. */
        fun onLocationRequestStart() {}

        fun onLocationChanged(location: Location)

        /** Location is switched off (the settings were opened to switch it on, when asked). */
        fun onGPSEnableRequestCanceled() {}

        /** No fix came in time: the updates are stopped. */
        fun onStopLocationUpdates() {}

        /** For a play-services client; the system's location service has no connection to fail. */
        fun onConnectionFailed() {}

        /** A fix came from a mock-location app: the updates are stopped. */
        fun onMockLocationEnabled() {}

        /** No provider can be asked (permission taken back, or no such provider on the device). */
        fun onLocationUnAvailable() {}
    }

    private val locationManager =
        activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
    private var systemListener: LocationListener? = null
    private var currentListener: MCLocationListener? = null
    private val handler = Handler(Looper.getMainLooper())
    private val timeout = Runnable { stopLocationUpdates(true) }

    /** Opens the location settings when neither GPS nor the network provider is on. */
    fun enableGPSIfNotEnabled() {
        val manager = locationManager ?: return
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
            !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        ) {
            activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
    }

    /**
     * Hands the last known location at once (when there is one) and then every update to the
     * listener, for up to LOCATION_REQUEST_TIMEOUT_MS; with isActivityOnLoad the GPS is asked to
     * be switched on first. A fix from a mock-location app ends the request.
     */
    @SuppressLint("MissingPermission")
    fun startLocationUpdates(listener: MCLocationListener?, isActivityOnLoad: Boolean) {
        val manager = locationManager ?: return
        stopLocationUpdates(false)
        currentListener = listener
        listener?.onLocationRequestStart()
        val locationOff = !manager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        if (isActivityOnLoad) {
            enableGPSIfNotEnabled()
        }
        val newListener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                deliver(location)
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            override fun onProviderEnabled(provider: String) {}
            override fun onProviderDisabled(provider: String) {}
        }
        systemListener = newListener
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 10f, newListener)
            if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000L, 10f, newListener)
            }
        } catch (e: SecurityException) {
            // the permission was taken back: no updates
            stopLocationUpdates(false)
            listener?.onLocationUnAvailable()
            return
        } catch (e: IllegalArgumentException) {
            // no GPS provider on this device
            stopLocationUpdates(false)
            listener?.onLocationUnAvailable()
            return
        }
        handler.postDelayed(timeout, LOCATION_REQUEST_TIMEOUT_MS)
        if (locationOff) {
            listener?.onGPSEnableRequestCanceled()
            return
        }
        manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let { deliver(it) }
    }

    private fun deliver(location: Location) {
        val listener = currentListener ?: return
        val isMock = if (Build.VERSION.SDK_INT >= 31) location.isMock else
            @Suppress("DEPRECATION") location.isFromMockProvider
        if (isMock) {
            stopLocationUpdates(false)
            listener.onMockLocationEnabled()
        } else {
            listener.onLocationChanged(location)
        }
    }

    /** Ends the request of this listener (when it is the current one); it hears nothing more. */
    fun removeLocationListener(listener: MCLocationListener?) {
        if (listener != null && listener === currentListener) {
            stopLocationUpdates(false)
        }
    }

    /** Ends the current request; with notifyListener its listener hears onStopLocationUpdates. */
    fun stopLocationUpdates(notifyListener: Boolean) {
        val listener = currentListener
        handler.removeCallbacks(timeout)
        systemListener?.let { locationManager?.removeUpdates(it) }
        systemListener = null
        currentListener = null
        if (notifyListener) {
            listener?.onStopLocationUpdates()
        }
    }

    companion object {
        /** How long a request waits for a usable fix. */
        const val LOCATION_REQUEST_TIMEOUT_MS = 15000L
    }
}
