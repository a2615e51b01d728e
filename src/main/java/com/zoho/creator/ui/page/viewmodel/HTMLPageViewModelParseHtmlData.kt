/*
 * Passes the first entry's owner and app link names, with the whole list, to
 * fetchSectionListAndFindComponentType.
 */
package com.zoho.creator.ui.page.viewmodel

import com.zoho.creator.ui.page.model.EmbedComponentInfo

suspend fun HTMLPageViewModel.parseHtmlDataComponents(
    embedHtmlComponents: ArrayList<EmbedComponentInfo>
) {
    // An empty list throws IndexOutOfBoundsException here.
    val embedComponentInfo = embedHtmlComponents[0]
    fetchSectionListAndFindComponentType(
        embedComponentInfo.appOwnerName,
        embedComponentInfo.appLinkName,
        embedHtmlComponents
    )
}
