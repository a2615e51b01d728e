package com.zoho.creator.ui.page

import androidx.appcompat.app.AppCompatActivity

import com.zoho.creator.framework.model.components.ZCComponent

/**
 * Page event callbacks, with empty defaults so that implementers override only what they need.
 */
interface ZCPageEventListener {

    fun onPageLoaded(activity: AppCompatActivity, zcComponent: ZCComponent) {
    }
}
