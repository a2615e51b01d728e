/*
 * Process-wide singleton holding page event listeners in a lazily created list.
 */
package com.zoho.creator.ui.page

object ZCPageDelegate {

    private val pageEventListenersDelegate = lazy {
        ArrayList<ZCPageEventListener>()
    }

    internal val pageEventListeners: ArrayList<ZCPageEventListener>
        get() = pageEventListenersDelegate.value
}
