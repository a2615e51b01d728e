package com.zoho.creator.ui.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * An auto-complete box that asks for suggestions only once typing has paused (750 ms), so an
 * address field does not look up every keystroke.
 */
public class DelayAutoCompleteTextView extends AutoCompleteTextView {

    private static final long DELAY = 750;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void performFiltering(final CharSequence text, final int keyCode) {
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        pending = () -> DelayAutoCompleteTextView.super.performFiltering(text, keyCode);
        handler.postDelayed(pending, DELAY);
    }
}
