package com.zoho.creator.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The round spinner of the app's submit loader (hidden once the task's tick shows). */
public class CircleProgressView extends ProgressBar {

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
