/*
 * Supplies images to android.text.Html: each image tag gets an empty placeholder drawable at once,
 * and Glide loads the bitmap in the background. When the bitmap arrives, the placeholder takes its
 * size. The host TextView or ZCCustomEditText then has its text set again, so the span is laid out
 * with the new bounds. Sources may carry a size after a marker, and Creator file URLs become URL
 * pairs before loading. setMaxSize and setIsCacheImage affect only loads started after they are
 * called.
 */
package com.zoho.creator.ui.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.utils.JSONParserKt
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.ZOHOCreator

class GlideImageGetter : Html.ImageGetter {
    private val context: Context
    private var editText: ZCCustomEditText? = null
    private var textView: TextView? = null
    private var maxSizeRequestOptions: RequestOptions? = null
    /**
     * Every constructor starts this as true. When false, loads skip both Glide's disk and memory
     * caches.
     */
    private var isCacheImage: Boolean
    private val zcApplication: ZCApplication?

    constructor(context: Context, editText: ZCCustomEditText?, application: ZCApplication?) {
        this.context = context
        this.editText = editText
        this.zcApplication = application
        isCacheImage = true
    }

    constructor(context: Context, textView: TextView?, application: ZCApplication?) {
        this.context = context
        this.textView = textView
        this.zcApplication = application
        isCacheImage = true
    }

    /**
     * Returns before any image has loaded. A null source yields a placeholder that never gets
     * content and draws nothing.
     */
    override fun getDrawable(source: String?): Drawable? {
        val bitmap = BitmapDrawablePlaceHolder()
        val imageSou = source
        if (imageSou != null) {
            val bitmapTarget = BitmapCustomTarget(bitmap)
            var finalUrl: String? = imageSou
            var width = 0
            var height = 0
            // A source such as "/files/a.png@richtextimgsrccomma@200@richtextimgsrccomma@100"
            // splits into the URL "/files/a.png", width 200 and height 100. Numbers that do not
            // parse are swallowed by the catch below.
            if (finalUrl != null && finalUrl.contains("@richtextimgsrccomma@")) {
                val urlStrings = finalUrl.split("@richtextimgsrccomma@")
                finalUrl = urlStrings[0]
                try {
                    width = Integer.parseInt(urlStrings[1])
                    height = Integer.parseInt(urlStrings[2])
                } catch (npe: NumberFormatException) {
                    // Invalid size values; height stays 0
                }
            }
            var urlPair: URLPair? = null
            // Relative paths and Creator live or export URLs are resolved through the application
            // into a URL pair. If that gives null, or the URL is of another kind, the plain string
            // is loaded.
            if (isCreatorUrl(finalUrl ?: "")) {
                urlPair = JSONParserKt.getCreatorFileDownloadUrlPair(finalUrl ?: "", zcApplication)
            }
            var glideUrl: GlideUrl? = null
            if (urlPair != null) {
                glideUrl = ZCBaseUtilKt.getGlideUrl(urlPair)
            }

            if (glideUrl == null) {
                glideUrl = ZCBaseUtilKt.getGlideUrl(finalUrl ?: "")
            }
            // Size has a fixed precedence: a max size from setMaxSize wins over the size in the
            // source, and with neither the bitmap keeps its own size. Each case is written twice
            // only to turn caching off when isCacheImage is false.
            if (maxSizeRequestOptions != null) {
                if (isCacheImage) {
                    ZCBaseUtilKt.getGlideRequestManager(context).asBitmap().load(glideUrl).apply(maxSizeRequestOptions!!)
                            .placeholder(android.R.drawable.ic_menu_help).into(bitmapTarget)
                } else {
                    ZCBaseUtilKt.getGlideRequestManager(context).asBitmap().load(glideUrl).apply(maxSizeRequestOptions!!)
                            .placeholder(android.R.drawable.ic_menu_help)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(bitmapTarget)
                }
            } else if (width == 0 && height == 0) {
                if(isCacheImage) {
                    ZCBaseUtilKt.getGlideRequestManager(context).asBitmap().load(glideUrl)
                            .placeholder(android.R.drawable.ic_menu_help).into(bitmapTarget)
                } else {
                    ZCBaseUtilKt.getGlideRequestManager(context).asBitmap().load(glideUrl)
                            .placeholder(android.R.drawable.ic_menu_help)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(bitmapTarget)
                }
            } else {
                if (isCacheImage) {
                    ZCBaseUtilKt.getGlideRequestManager(context).asBitmap().load(glideUrl)
                            .placeholder(android.R.drawable.ic_menu_help)
                            .apply(RequestOptions().override(width, height)).into(bitmapTarget)
                } else {
                    ZCBaseUtilKt.getGlideRequestManager(context).asBitmap().load(glideUrl)
                            .placeholder(android.R.drawable.ic_menu_help)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                            .apply(RequestOptions().override(width, height)).into(bitmapTarget)
                }
            }
        }
        return bitmap
    }

    fun setMaxSize(maxSize: Int) {
        // Scales the image to fit within maxSize by maxSize pixels without cropping, keeping its
        // aspect ratio.
        maxSizeRequestOptions = RequestOptions().override(maxSize).centerInside()
    }

    fun setIsCacheImage(isCacheImage: Boolean) {
        this.isCacheImage = isCacheImage
    }
    private fun isCreatorUrl(fileURL: String): Boolean {
        return fileURL.startsWith("/") || ZOHOCreator.isCreatorLiveUrl(fileURL) || ZOHOCreator.isCreatorExportUrl(fileURL)
    }

    private inner class BitmapCustomTarget(private val bitmapDrawble: BitmapDrawablePlaceHolder) : CustomTarget<Bitmap>() {
        override fun onLoadCleared(placeholder: Drawable?) {
            // Noop
        }

        /**
         * Glide delivers the bitmap here on the main thread, where it may touch the host view.
         */
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            bitmapDrawble.setBitmapDrawable(BitmapDrawable(context.resources, resource))
        }
    }

    private inner class BitmapDrawablePlaceHolder : BitmapDrawable() {
        private var drawable: Drawable? = null
        /**
         * Until a bitmap is set nothing is drawn, and the placeholder's bounds stay empty, so it
         * takes no space in the text.
         */
        override fun draw(canvas: Canvas) {
            if (drawable != null) {
                drawable!!.draw(canvas)
            }
        }

        /**
         * Both the inner drawable and the placeholder get the bitmap's intrinsic size, since the
         * text is measured by the placeholder's bounds. Setting the text again makes the view lay
         * the span out anew.
         */
        fun setBitmapDrawable(bitmapDrawable: Drawable) {
            drawable = bitmapDrawable
            val width = drawable!!.intrinsicWidth
            val height = drawable!!.intrinsicHeight
            drawable!!.setBounds(0, 0, width, height)
            setBounds(0, 0, width, height)
            if (textView != null) {
                textView!!.text = textView!!.text
            }
            editText?.let { editText!!.setText(editText!!.text) }
        }
    }

    /**
     * With no view to refresh, loaded images fill their placeholders, but this class never makes
     * the text lay out again.
     */
    constructor(context: Context, zcApplication: ZCApplication?) {
        this.context = context
        this.zcApplication = zcApplication
        isCacheImage = true
    }
}
