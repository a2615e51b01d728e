/*
 * Clears focus in the fragment held by the given toolbar editor listener.
 */
package com.calvodex.appcreator

class ToolbarEditorClearFocusRunnable(private val listener: ToolbarEditorActionListener):Runnable {

    override fun run() {
        listener.fragment.clearFocus()
    }

}
