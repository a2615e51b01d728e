package com.zoho.creator.ui.form

import android.view.inputmethod.InputMethodManager

/** Opens the keyboard for the "other" choice's text box once the picker shows it. */
internal class SingleSelectInputMethodRunnable(private val listener: SingleSelectItemClickListener,
                                               private val inputManager: InputMethodManager) : Runnable {
    override fun run() {
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }
}
