package com.calvodex.appcreator

import com.zoho.creator.framework.interfaces.BuildConfiguration

/**
 * How this app uses the framework: the V2 API of a server that the user names, offline use, and
 * the user's consent for a server certificate that the device does not trust (on-premise servers
 * often have their own).
 */
class OnPremiseBuildConfigurationImpl : BuildConfiguration {

    override val userAgentPrefix: String = "AppCreatorAndroid"

    override val userAgentSuffix: String = "OnPremise"

    override val agentType: String = "Android App"

    override val authDescription: String = "App Creator Android"

    override val isV2API: Boolean = true

    override val removePushNotificationOptionInReport: Boolean = true

    override val disableWritingLogs: Boolean = false

    override val restrictOffline: Boolean = false

    override val isCodeSignedApp: Boolean = false

    override val bypassSSLErrorWithConsent: Boolean = true
}
