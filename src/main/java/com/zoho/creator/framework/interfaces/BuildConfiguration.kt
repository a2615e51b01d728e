/*
 * Declares the build-time settings each app build supplies to the framework: user-agent parts,
 * agent type, API version and feature switches.
 */
package com.zoho.creator.framework.interfaces

interface BuildConfiguration {

    val userAgentSuffix: String

    val userAgentPrefix: String

    val agentType: String

    val authDescription: String

    val isV2API: Boolean

    val removePushNotificationOptionInReport: Boolean

    val disableWritingLogs: Boolean

    val restrictOffline: Boolean

    val isCodeSignedApp: Boolean

    /**
     * These three switches default to false, so an implementer overrides them only to turn the
     * feature on.
     */
    val isNewExportFlowEnabled: Boolean
        get() = false

    val isFormLogEnabled: Boolean
        get() = false

    val bypassSSLErrorWithConsent: Boolean
        get() = false

    companion object
}
