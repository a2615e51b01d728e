package com.zoho.creator.ui.base

import android.content.Context
import android.widget.Toast

/**
 * The app's short messages: a platform toast of a string resource, which the caller shows.
 */
object ZCToast {

    @JvmStatic
    fun makeText(context: Context, resId: Int, duration: Int): Toast {
        return Toast.makeText(context, resId, duration)
    }

    /** A platform toast of the given text. */
    @JvmStatic
    fun makeText(context: Context, text: String, duration: Int): Toast {
        return Toast.makeText(context, text, duration)
    }
}
