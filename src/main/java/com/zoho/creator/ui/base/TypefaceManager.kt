package com.zoho.creator.ui.base

import android.content.Context
import android.graphics.Typeface

/**
 * Hands out the typeface of each text style, made once and then reused. No font files are
 * shipped, so the styles map to the platform's sans-serif families.
 */
class TypefaceManager private constructor() {

    private val typefaces = HashMap<ZCCustomTextStyle, Typeface>()

    fun getTypeface(context: Context, textStyle: ZCCustomTextStyle): Typeface {
        return typefaces.getOrPut(textStyle) {
            when (textStyle) {
                ZCCustomTextStyle.SEMI_BOLD -> Typeface.create("sans-serif-medium", Typeface.NORMAL)
            }
        }
    }

    companion object {

        private val sharedInstance: TypefaceManager by lazy { TypefaceManager() }

        @JvmStatic
        fun getInstance(): TypefaceManager {
            return sharedInstance
        }
    }
}
