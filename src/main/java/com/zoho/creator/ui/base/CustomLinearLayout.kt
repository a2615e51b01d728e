package com.zoho.creator.ui.base

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * The app's LinearLayout, for layouts that are inflated as their own root.
 */
open class CustomLinearLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs)
