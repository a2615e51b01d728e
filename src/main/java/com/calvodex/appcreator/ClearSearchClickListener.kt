/*
 * Closes the dashboard toolbar search when its clear control is tapped: it resets the fragment's
 * stored query and the field text, hides the search layout, and sets the flag before asking the
 * activity to rebuild its options menu.
 */
package com.calvodex.appcreator

import android.os.Handler
import android.view.View
import android.widget.EditText

class ClearSearchClickListener(val fragment: DashboardOptionsFragment?, val searchEditText: EditText) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment!!.searchedString = ""
        searchEditText.setText("")
        fragment!!.clearFocus()
        fragment!!.searchLayoutInToolbar!!.visibility = View.GONE
        // Focus is cleared a second time on a later turn of the current thread's looper, after the
        // steps above have run.
        Handler().post(object : Runnable {
            public override fun run() {
                fragment!!.clearFocus()
            }
        })
        fragment!!.isMenuShouldShown = true
        fragment!!.mActivity!!.invalidateOptionsMenu()
    }
}
