/*
 * Opens the offline-components screen from the dashboard, then half a second later removes every
 * compound drawable from the menu item's text view.
 */
package com.calvodex.appcreator

import android.content.Intent
import android.view.View

import com.zoho.creator.ui.base.ZCCustomTextView

class OfflineComponentsClickListener(val fragment: DashboardOptionsFragment?, val offlineComponentsItemTextView: ZCCustomTextView) : View.OnClickListener {
    override fun onClick(v: View?) {
        val offlineIntent: Intent? = DashboardOptionsActivity.getIntentForOffline(fragment!!.context)
        fragment!!.startActivity(offlineIntent)
        offlineComponentsItemTextView.postDelayed(object : Runnable {
            public override fun run() {
                // Passing null for all four sides clears the left, top, right and bottom drawables
                // together.
                offlineComponentsItemTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
        }, 500L)
    }
}
