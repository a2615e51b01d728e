package com.zoho.creator.ui.form;

import androidx.core.widget.NestedScrollView;

/**
 * Scrolls the form so the focused field (its screen Y in editTextLocation[1]) sits above the
 * keyboard and the suggestions bar, with the given white space kept under it.
 */
public class ScrollRunnable implements Runnable {

    private final NestedScrollView scrollView;
    private final int keyboardHeight;
    private final int contentLayoutHeight;
    private final int decorViewHeight;
    private final int[] editTextLocation;
    private final float whiteSpace;

    public ScrollRunnable(NestedScrollView scrollView, int keyboardHeight, int contentLayoutHeight, int decorViewHeight,
                          int[] editTextLocation, float whiteSpace) {
        this.scrollView = scrollView;
        this.keyboardHeight = keyboardHeight;
        this.contentLayoutHeight = contentLayoutHeight;
        this.decorViewHeight = decorViewHeight;
        this.editTextLocation = editTextLocation;
        this.whiteSpace = whiteSpace;
    }

    @Override
    public void run() {
        if (scrollView == null) {
            return;
        }
        int visibleBottom = decorViewHeight - keyboardHeight - contentLayoutHeight;
        int overlap = editTextLocation[1] - visibleBottom + (int) whiteSpace;
        if (overlap > 0) {
            scrollView.smoothScrollBy(0, overlap);
        }
    }
}
