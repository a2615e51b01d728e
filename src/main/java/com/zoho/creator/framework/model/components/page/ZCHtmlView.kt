package com.zoho.creator.framework.model.components.page

import com.zoho.creator.framework.model.components.ZCComponentType

/**
 * An HTML page of an application with its fetched content.
 */
class ZCHtmlView(
    val appOwner: String?,
    val appLinkName: String?,
    val type: ZCComponentType,
    val componentName: String?,
    val componentLinkName: String?,
    val htmlContent: String
)
