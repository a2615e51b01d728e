package com.zoho.creator.ui.base

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * The app's text view.
 */
open class ZCCustomTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
