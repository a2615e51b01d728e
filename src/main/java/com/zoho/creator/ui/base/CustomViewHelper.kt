/*
 * Tints a View's background from layout attributes or from the two tint properties, and below
 * Lollipop tints the background drawable itself. Setting either property runs the current
 * background through applyTintAndGetDrawable and assigns the result back to the view.
 */
package com.zoho.creator.ui.base

import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View

import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat

class CustomViewHelper(private val view:View) {

    public var tintColor: ColorStateList? = null
        set(value) {
            field = value
            // Reassigning the background is what shows the new tint: below Lollipop the drawable
            // is wrapped or unwrapped, otherwise the same drawable is set again.
            view.background = applyTintAndGetDrawable(view.background)
        }

    public var tintMode: PorterDuff.Mode? = null
        set(value) {
            field = value
            view.background = applyTintAndGetDrawable(view.background)
        }

    public fun loadFromAttributes(attrs: AttributeSet) {
        val a: TypedArray = view.getContext().obtainStyledAttributes(
            attrs,
            R.styleable.ViewBackgroundHelper
        )

        val bgTint: ColorStateList? = a.getColorStateList(R.styleable.ViewBackgroundHelper_backgroundTint)

        // If the attribute is absent, the default 5 goes through parseTintMode and yields SRC_IN.
        val tintModeValue:Int = a.getInt(R.styleable.ViewBackgroundHelper_backgroundTintMode,5);
        val bgTintMode: PorterDuff.Mode = parseTintMode(tintModeValue);

        // The tint mode is applied only together with a tint list, so a mode without a tint color
        // has no effect.
        if (bgTint != null) {
            ViewCompat.setBackgroundTintList(view, bgTint);
            ViewCompat.setBackgroundTintMode(view, bgTintMode);
        }

        a.recycle();

    }

    public fun applyTintAndGetDrawable(drawable: Drawable?):Drawable?{
        var result:Drawable? = drawable
            // From Lollipop on, or with a null drawable, the input is returned unchanged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP&&drawable != null) {
                if (tintColor != null) {
                    result = DrawableCompat.wrap(drawable);
                    DrawableCompat.setTintList(result, tintColor);
                    // A null tintMode falls back to SRC_IN.
                    DrawableCompat.setTintMode(result, tintMode?:PorterDuff.Mode.SRC_IN);
                } else {
                    // With no tint color, unwrapping returns the drawable held inside an earlier
                    // wrap, so the old tint no longer applies.
                    result = DrawableCompat.unwrap(drawable);
                }
            }
        return result
    }


    // Maps the backgroundTintMode attribute value to a PorterDuff mode
    private fun parseTintMode(tintModeValue:Int): PorterDuff.Mode {
        // Values other than the listed ones also give SRC_IN.
        when (tintModeValue) {
            3 -> return  PorterDuff.Mode.SRC_OVER;

            5 -> return PorterDuff.Mode.SRC_IN;

            10 -> return PorterDuff.Mode.DST_ATOP;

            12 -> return PorterDuff.Mode.ADD;

            13 -> return PorterDuff.Mode.MULTIPLY;

            14 -> return PorterDuff.Mode.SCREEN;

            else -> return PorterDuff.Mode.SRC_IN;
        }
    }

}
