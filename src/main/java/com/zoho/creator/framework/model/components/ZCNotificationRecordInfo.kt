package com.zoho.creator.framework.model.components

import com.zoho.creator.framework.model.ZCEnvironment

/**
 * What a push notification points at, as the notification's record details give it: the
 * notification's id (rfID), who asked for it, the application, form or report and record it
 * names, or a URL to load, and how to show it.
 */
class ZCNotificationRecordInfo(
    val rfID: String,
    val requestorName: String?,
    var appLinkName: String?,
    var viewLinkName: String?,
    var recordId: String?,
    val notificationType: Short
) {
    var applicationType: String? = null
    var formLinkName: String? = null
    /** The address to open when the notification carries a URL in place of a record. */
    var urlToLoad: String? = null
    /** The kind of the component the notification names, as the server numbers it. */
    var componentType: Short = -1
    var compLinkName: String? = null
    /** The text the sender wrote for the notification. */
    var customMessage: String? = null
    /** How to show the notification (its sub-type); 1 unless the server names one. */
    var notificationDisplayType: Short = 1
    var appEnvironment: ZCEnvironment = ZCEnvironment.PRODUCTION
}
