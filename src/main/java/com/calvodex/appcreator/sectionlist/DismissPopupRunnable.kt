/*
 * Dismisses the given popup window when run, doing nothing if it is no longer showing.
 */
package com.calvodex.appcreator.sectionlist

import android.widget.PopupWindow

internal class DismissPopupRunnable(private val popupWindow: PopupWindow): Runnable {
    override fun run() {
        if(popupWindow.isShowing){
            popupWindow.dismiss()
        }
    }
}
