package com.zoho.creator.framework.model

/**
 * Process-wide look of the current application: its section layout type.
 */
object ZCTheme {

    private var layoutType = 1

    @JvmStatic
    fun setLayoutType(layoutType: Int) {
        this.layoutType = layoutType
    }

    @JvmStatic
    fun getLayoutType(): Int = layoutType
}
