package com.zoho.creator.ui.form

import android.view.View

/** Opens a multi-choice picker sheet fully (MultiSelectSetStateRunnable) when its search box gets focus. */
internal class MultiSelectSearchFocusListener(val fragment: MultiSelectBottomSheetFragment) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            v.post(MultiSelectSetStateRunnable(this))
        }
    }
}
