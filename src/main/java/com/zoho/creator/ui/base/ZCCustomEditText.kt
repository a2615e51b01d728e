package com.zoho.creator.ui.base

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

/**
 * The app's text field.
 */
open class ZCCustomEditText(context: Context, attrs: AttributeSet?) : EditText(context, attrs)
