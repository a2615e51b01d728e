/*
 * On the keyboard search action, posts a focus-clearing runnable instead of clearing focus inline,
 * and consumes the action.
 */
package com.calvodex.appcreator

import android.os.Handler
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

class ToolbarEditorActionListener(val fragment: CreatorDashboardFragment) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Handler() binds to the calling thread's looper, so focus is cleared after this
            // callback returns.
            Handler().post(ToolbarEditorClearFocusRunnable(this))
            return true
        }
        return false
    }
}
