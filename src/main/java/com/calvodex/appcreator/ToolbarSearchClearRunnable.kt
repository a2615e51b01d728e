/*
 * Clears the fragment's focus, then hides its toolbar search layout, which must be non-null here.
 */
package com.calvodex.appcreator

import android.view.View

class ToolbarSearchClearRunnable(private val toolbarClickListener: ToolbarSearchClickListener):Runnable {

    override fun run() {
        toolbarClickListener.fragment.clearFocus()
        toolbarClickListener.fragment.searchLayoutInToolbar!!.visibility = View.GONE
    }
}
