package com.zoho.creator.ui.page

import android.location.Location
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.ui.base.MCLocation
import com.zoho.creator.ui.base.interfaces.report.ZCViewInterface

/**
 * Hands the device's location to a page's inline maps that wait for the current location: with
 * the first location each such map starts listening to its map.
 */
class AskLocationIfNeededListener(
    private val pageFragment: PageBaseFragment,
    private val zcViewInterfaces: MutableList<ZCViewInterface>?
) : MCLocation.MCLocationListener {
    private var isDone = false

    override fun onLocationChanged(location: Location) {
        if (isDone || !pageFragment.isAdded) {
            return
        }
        isDone = true
        zcViewInterfaces?.forEach {
            if (it.zcComponent?.type == ZCComponentType.MAP && !it.zcComponent.isCustomLocation) {
                it.setMapListeners()
            }
        }
    }
}
