package com.zoho.creator.ui.page

import android.webkit.JavascriptInterface
import com.zoho.creator.ui.base.ZCBaseActivity

/** "ZCAndroid" in the rich texts of a ZML page: a tapped link opens through the page. */
class JavaScriptInterface(private val activity: ZCBaseActivity, private val zmlPageFragment: ZMLPageFragment) {

    @JavascriptInterface
    fun openURL(url: String) {
        activity.runOnUiThread {
            zmlPageFragment.openUrlFromPage(url)
        }
    }
}
