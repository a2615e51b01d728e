package com.zoho.creator.ui.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings

/**
 * The device's location for an activity: asks the user to switch GPS on when it is off, and
 * hands location updates to a listener (a map in a page waits for the current location).
 */
class MCLocation(private val activity: ZCBaseActivity) {

    interface MCLocationListener {
        fun onLocationChanged(location: Location)
    }

    private val locationManager =
        activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
    private var systemListener: LocationListener? = null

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
     * listener; with isActivityOnLoad the GPS is asked to be switched on first.
     */
    @SuppressLint("MissingPermission")
    fun startLocationUpdates(listener: MCLocationListener?, isActivityOnLoad: Boolean) {
        val manager = locationManager ?: return
        if (isActivityOnLoad) {
            enableGPSIfNotEnabled()
        }
        systemListener?.let { manager.removeUpdates(it) }
        val newListener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                listener?.onLocationChanged(location)
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            override fun onProviderEnabled(provider: String) {}
            override fun onProviderDisabled(provider: String) {}
        }
        systemListener = newListener
        try {
            manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let { listener?.onLocationChanged(it) }
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 10f, newListener)
        } catch (e: SecurityException) {
            // the permission was taken back: no updates
        } catch (e: IllegalArgumentException) {
            // no GPS provider on this device
        }
    }
}
