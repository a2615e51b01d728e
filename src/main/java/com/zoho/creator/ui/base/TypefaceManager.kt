package com.zoho.creator.ui.base

import android.content.Context
import android.graphics.Typeface

/**
 * Hands out the typeface of each text style, made once and then reused. The styles map to the
 * platform's sans-serif families; icon fonts come from the app's assets.
 */
class TypefaceManager private constructor() {

    private val typefaces = HashMap<ZCCustomTextStyle, Typeface>()

    fun getTypeface(context: Context, textStyle: ZCCustomTextStyle): Typeface {
        return typefaces.getOrPut(textStyle) {
            when (textStyle) {
                ZCCustomTextStyle.SEMI_BOLD -> Typeface.create("sans-serif-medium", Typeface.NORMAL)
                ZCCustomTextStyle.BOLD -> Typeface.create("sans-serif", Typeface.BOLD)
            }
        }
    }

    companion object {

        private val sharedInstance: TypefaceManager by lazy { TypefaceManager() }

        private val fontIconTypefaces = HashMap<String, Typeface>()

        @JvmStatic
        fun getInstance(): TypefaceManager {
            return sharedInstance
        }

        /** The typeface of an icon font shipped in the app's assets, read once. */
        @JvmStatic
        fun getFontIconTypeFaceForTTFFile(context: Context, ttfFile: String): Typeface {
            return fontIconTypefaces.getOrPut(ttfFile) { Typeface.createFromAsset(context.assets, ttfFile) }
        }
    }
}
