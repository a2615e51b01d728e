package com.zoho.creator.zml.android.ui

import android.content.Context
import android.widget.LinearLayout

/** The layout of a ZML page or panel: its elements one under the other. */
class ZMLElementLayout(context: Context) : LinearLayout(context) {
    init {
        orientation = VERTICAL
    }
}
