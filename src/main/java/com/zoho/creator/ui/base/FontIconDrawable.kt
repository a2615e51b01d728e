/*
 * Paints one text glyph centred in its bounds. The dp size becomes pixels once, the Paint holds
 * the colour, size and centre alignment, and setPadding shrinks the drawing area while growing the
 * intrinsic size. Alpha and the colour filter go straight to the Paint.
 */
package com.zoho.creator.ui.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable

/**
 * Draws one icon glyph (a string of the icon font) at the given size in dp and colour, inside
 * optional padding. The icon font may be a font file of the app's assets.
 */
class FontIconDrawable(context: Context?, private val glyph: String?, size: Int, color: Int) : Drawable() {

    /**
     * Runs after the primary constructor, so paint already exists when the asset font replaces its
     * typeface; context must be non-null.
     */
    constructor(context: Context?, ttfFile: String, glyph: String?, size: Int, color: Int) : this(context, glyph, size, color) {
        paint.typeface = Typeface.createFromAsset(context!!.assets, ttfFile)
    }

    /**
     * With size 24 at density 2.0 this is 48 px; padding is pixels added to it.
     */
    private val sizePx = (size * context!!.resources.displayMetrics.density).toInt()
    private var paddingLeft = 0
    private var paddingTop = 0
    private var paddingRight = 0
    private var paddingBottom = 0

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        textSize = sizePx.toFloat()
        textAlign = Paint.Align.CENTER
    }

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        paddingLeft = left
        paddingTop = top
        paddingRight = right
        paddingBottom = bottom
        invalidateSelf()
    }

    override fun getIntrinsicWidth(): Int = sizePx + paddingLeft + paddingRight

    override fun getIntrinsicHeight(): Int = sizePx + paddingTop + paddingBottom

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        val centerX = (bounds.left + paddingLeft + bounds.right - paddingRight) / 2f
        val centerY = (bounds.top + paddingTop + bounds.bottom - paddingBottom) / 2f
        // Ascent is negative: with ascent -40 and descent 10, the baseline sits 15 px below
        // centerY, which centres the glyph vertically.
        val baseline = centerY - (paint.descent() + paint.ascent()) / 2
        // A null glyph draws an empty string.
        canvas.drawText(glyph ?: "", centerX, baseline, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
