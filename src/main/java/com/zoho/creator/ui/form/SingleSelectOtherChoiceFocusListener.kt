package com.zoho.creator.ui.form

import android.view.View

/** Opens the picker sheet fully (SingleSelectSetStateRunnable) when its "other" text box gets focus. */
internal class SingleSelectOtherChoiceFocusListener(val fragment: SingleSelectBottomSheetFragment) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            v.post(SingleSelectSetStateRunnable(this))
        }
    }
}
