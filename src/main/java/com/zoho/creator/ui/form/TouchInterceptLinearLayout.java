package com.zoho.creator.ui.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/** A field's value area that, when told to, keeps touches from its children (a disabled field). */
public class TouchInterceptLinearLayout extends LinearLayout {

    private boolean interceptTouch;

    public TouchInterceptLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIntercetpTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouch || super.onInterceptTouchEvent(ev);
    }
}
