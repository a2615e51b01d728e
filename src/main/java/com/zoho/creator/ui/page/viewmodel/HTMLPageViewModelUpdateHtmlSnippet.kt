/*
 * Gets the snippet's HTML content, then feeds it to parseRawHtmlData.
 */
package com.zoho.creator.ui.page.viewmodel

suspend fun HTMLPageViewModel.updateHtmlSnippetContent(htmlSnippet: String) {
    val htmlContent = getSnippetHtmlContent(htmlSnippet)
    parseRawHtmlData(htmlContent)
}
