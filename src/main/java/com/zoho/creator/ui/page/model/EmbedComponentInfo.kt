/*
 * Carries what identifies one embedded component: its application, owner and app link names,
 * optional query parameters, HTML tag and record summary id.
 */
package com.zoho.creator.ui.page.model

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.page.ZCHtmlTag

class EmbedComponentInfo(
    val zcApplication: ZCApplication,
    val appOwnerName: String,
    val appLinkName: String,
    val componentLinkName: String,
    val queryParams: String?,
    var componentType: ZCComponentType?,
    val zcHtmlTag: ZCHtmlTag?,
    val recSummaryId: String?
)
