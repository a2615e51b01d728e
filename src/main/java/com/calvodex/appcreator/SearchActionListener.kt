/*
 * Handles the keyboard's search key in the dashboard search field by clearing the fragment's focus
 * on a later turn of the current looper.
 */
package com.calvodex.appcreator

import android.os.Handler
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

class SearchActionListener(val fragment: DashboardOptionsFragment?) : TextView.OnEditorActionListener{
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the search action is consumed; returning false leaves any other action to the
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            Handler().post(object : Runnable {
                public override fun run() {
                    fragment!!.clearFocus()
                }
            })
            return true
        }
        return false
    }

}
