/*
 * Holds one process-wide, lazily created list of form event listeners.
 */
package com.zoho.creator.ui.form

object ZCFormDelegate {
    internal val formEventListeners: ArrayList<ZCFormEventListener> by lazy { ArrayList<ZCFormEventListener>() }
}
