package com.zoho.creator.zml.android.util

import android.content.Context
import androidx.core.widget.NestedScrollView

/** The scroll view around a ZML page; web views inside it scroll first (ZCCustomWebView). */
class CustomNestedScrollView(context: Context) : NestedScrollView(context)
