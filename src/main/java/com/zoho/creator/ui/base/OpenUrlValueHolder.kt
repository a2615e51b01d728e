/*
 * Pairs a parsed OpenUrlInfo with the caller context needed to act on it: the user, fragment,
 * request code, remaining URLs, HTML-view origin and tag.
 */
package com.zoho.creator.ui.base

import androidx.fragment.app.Fragment

import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.model.components.page.ZCHtmlTag
import com.zoho.creator.framework.user.ZOHOUser

class OpenUrlValueHolder(val openUrlInfo: OpenUrlUtil.OpenUrlInfo) {
    var zohoUser: ZOHOUser? = null
    var fragment : Fragment? = null
    var openUrlOtherAppRequestCode = 0
    var remainingOpenUrlList : List<ZCOpenUrl> = ArrayList()
    var isFromHtmlView : Boolean = false
    var isPreviousFormIsOfflineCapable : Boolean = false
    var htmlTag : ZCHtmlTag? = null
    val isAppDetailsValid: Boolean
        get() {
            // True only when both the owner name and the app link name are non-empty. It is
            // recomputed on each read from the current OpenUrlInfo.
            return openUrlInfo.appOwnerName.isNotEmpty() && openUrlInfo.appLinkName.isNotEmpty()
        }

    fun setOpenUrlContainsPage(openUrlContainsPage: Boolean) {}
}
