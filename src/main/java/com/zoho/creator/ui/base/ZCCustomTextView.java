package com.zoho.creator.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view. Written in Java because Kotlin callers use both setFontIcon() and the
 * fontIcon property. A font-icon view shows an icon glyph as its text; a foreground drawable
 * (such as a badge) is drawn over its top end corner.
 */
public class ZCCustomTextView extends AppCompatTextView {

    private boolean fontIcon = false;
    private Drawable supportForegroundDrawable;
    private int supportForegroundInset = 0;

    public ZCCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isFontIcon() {
        return fontIcon;
    }

    public void setFontIcon(boolean fontIcon) {
        this.fontIcon = fontIcon;
    }

    /** Draws the drawable over the view's top end corner, inset by the given pixels. */
    public void setSupportForegroundDrawable(Drawable drawable, int inset) {
        supportForegroundDrawable = drawable;
        supportForegroundInset = inset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (supportForegroundDrawable != null) {
            int width = supportForegroundDrawable.getIntrinsicWidth();
            int height = supportForegroundDrawable.getIntrinsicHeight();
            int right = getWidth() - getPaddingRight() - supportForegroundInset;
            int top = getPaddingTop() + supportForegroundInset;
            supportForegroundDrawable.setBounds(right - width, top, right, top + height);
            supportForegroundDrawable.draw(canvas);
        }
    }

    /** The text's weight: SEMI_BOLD draws it in the bold face of the current typeface. */
    public void setTextStyle(ZCCustomTextStyle textStyle) {
        if (textStyle == ZCCustomTextStyle.SEMI_BOLD || textStyle == ZCCustomTextStyle.BOLD) {
            setTypeface(getTypeface(), android.graphics.Typeface.BOLD);
        }
    }
}
