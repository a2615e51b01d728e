/*
 * A barcode-scanner viewfinder that keeps the laser on and, on each draw, recenters its framing
 * rectangle to a fixed 350dp square and tints the border with the primary color, using the screen
 * density cached once at construction.
 */
package com.zoho.creator.ui.form.barcodescanner

import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import androidx.core.content.ContextCompat
import com.zoho.creator.ui.form.R
import me.dm7.barcodescanner.core.ViewFinderView

class CustomViewFinderView(val mContext: Context) : ViewFinderView(mContext) {

    private var scale: Float = 0.toFloat()

    init {
        setLaserEnabled(true)
        scale = context.resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (framingRect != null) {
            updateFrameRect()
            setBorderColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
        }
    }

    // Centers a square frame of 350dp inside the view.
    private fun updateFrameRect() {
        val frameSize = 350f
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 350 × 2.75 =
        // 962.5 becomes 963.
        val pixelSize = Point((frameSize * scale + 0.5).toInt(), (frameSize * scale + 0.5).toInt())
        val height = height
        val width = width
        // If the view is narrower or shorter than the square, the offset goes negative and the
        // frame runs past the edges.
        val leftOffset = (width - pixelSize.x) / 2
        val topOffset = (height - pixelSize.y) / 2
        framingRect.left = leftOffset
        framingRect.top = topOffset
        framingRect.right = leftOffset + pixelSize.x
        framingRect.bottom = topOffset + pixelSize.y
    }

}
