package com.zoho.creator.framework

import com.zoho.creator.framework.interfaces.BuildConfiguration

/**
 * The build configuration that the framework's tests start ZOHOCreator with: V2 API, no SSL
 * consent.
 */
object TestBuildConfiguration : BuildConfiguration {
    override val userAgentSuffix = ""
    override val userAgentPrefix = "FrameworkTest"
    override val agentType = "Framework Test"
    override val authDescription = ""
    override val isV2API = true
    override val removePushNotificationOptionInReport = false
    override val disableWritingLogs = true
    override val restrictOffline = false
    override val isCodeSignedApp = false
}
