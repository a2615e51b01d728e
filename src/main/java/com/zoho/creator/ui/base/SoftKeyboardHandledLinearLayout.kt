package com.zoho.creator.ui.base

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A LinearLayout that tells whether the soft keyboard is shown: the keyboard covers the lower part
 * of the window, so the window's visible frame becomes much shorter than the screen.
 */
class SoftKeyboardHandledLinearLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface SoftKeyboardVisibilityChangeListener {
        fun onSoftKeyboardShow()
        fun onSoftKeyboardHide()
    }

    /** True while the keyboard is shown. */
    var keyboardState = false
        private set

    private var listener: SoftKeyboardVisibilityChangeListener? = null

    fun setOnSoftKeyboardVisibilityChangeListener(listener: SoftKeyboardVisibilityChangeListener) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val visibleFrame = Rect()
        getWindowVisibleDisplayFrame(visibleFrame)
        val screenHeight = rootView.height
        // A keyboard takes more than a quarter of the screen; bars alone take less.
        val shown = screenHeight > 0 && screenHeight - visibleFrame.height() > screenHeight / 4
        if (shown != keyboardState) {
            keyboardState = shown
            if (shown) listener?.onSoftKeyboardShow() else listener?.onSoftKeyboardHide()
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
