/*
 * Expands the fragment's bottom sheet when run, reaching the behavior through the other-choice
 * focus listener; a null behavior is skipped.
 */
package com.zoho.creator.ui.form

import com.google.android.material.bottomsheet.BottomSheetBehavior

internal class SingleSelectSetStateRunnable(private val owner: SingleSelectOtherChoiceFocusListener) : Runnable {
    override fun run() {
        val bottomSheetBehavior = owner.fragment.behavior
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
