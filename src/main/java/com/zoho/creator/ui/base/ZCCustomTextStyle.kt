package com.zoho.creator.ui.base

/**
 * The weights of the app's text, as TypefaceManager gives their typefaces.
 */
enum class ZCCustomTextStyle {
    SEMI_BOLD,
    BOLD
}
