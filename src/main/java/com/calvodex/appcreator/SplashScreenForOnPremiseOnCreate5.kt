package com.calvodex.appcreator

import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable

/**
 * The returned lambda changes and returns the same backgroundDrawable instance each time it is
 * called. It never builds a new drawable.
 */
internal fun onCreate5(
    backgroundDrawable: LayerDrawable // background drawable
): () -> Drawable {
    // Define a function that returns a Drawable
    val getBackgroundInsetsForCloseIconNotVisible = {
        // Remove the close_icon layer
        backgroundDrawable.setDrawableByLayerId(R.id.close_icon, null)

        // Set the insets of layer 1 to 0
        backgroundDrawable.setLayerInset(
            1,
            0,
            0,
            0,
            0
        )

        // Return the modified backgroundDrawable
        backgroundDrawable
    }

    // Return the function
    return getBackgroundInsetsForCloseIconNotVisible
}
