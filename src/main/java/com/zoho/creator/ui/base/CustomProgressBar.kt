package com.zoho.creator.ui.base

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

/**
 * An indeterminate progress bar that takes the app's theme colour unless told not to.
 */
class CustomProgressBar(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs) {

    init {
        isIndeterminate = true
        setZCAppSpecificProgressBar(true)
    }

    /** With true the spinner takes the app's theme colour; with false it keeps the one it has. */
    fun setZCAppSpecificProgressBar(isAppSpecific: Boolean) {
        if (isAppSpecific) {
            indeterminateTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.default_creator_theme_color))
        }
    }

    /** With true the spinner takes the colour given by setProgressColor instead of the theme's. */
    fun setCustomColor(isCustomColor: Boolean) {
        this.isCustomColor = isCustomColor
        if (!isCustomColor) {
            setZCAppSpecificProgressBar(true)
        }
    }

    /** The spinner's colour once setCustomColor(true) has been called. */
    fun setProgressColor(color: Int) {
        if (isCustomColor) {
            indeterminateTintList = ColorStateList.valueOf(color)
        }
    }

    private var isCustomColor = false
}
