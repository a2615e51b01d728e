/*
 * Supplies fixed build settings through BuildConfiguration: constant user-agent and auth strings,
 * and V2 API, offline restriction and push-notification removal flags that always read true.
 */
package com.zoho.creator.framework.interfaces.impl

import com.zoho.creator.framework.interfaces.BuildConfiguration

class SDKBuildConfigurationImpl : BuildConfiguration {

    override val userAgentPrefix: String get () {
        return "AndroidAPISDK"
    }

    override val userAgentSuffix: String get () {
        return ""
    }

    override val agentType: String get () {
        return "Android SDK"
    }

    /**
     * These flags have private setters that nothing in this class calls, so disableWritingLogs,
     * isCodeSignedApp and isFormLogEnabled always read false.
     */
    override var disableWritingLogs: Boolean = false
        private set

    override val authDescription: String get () {
        return "ZohoCreator Android"
    }

    override var isCodeSignedApp: Boolean = false
        private set

    override var isFormLogEnabled: Boolean = false
        private set

    override val isV2API: Boolean get () {
        return true
    }

    override val restrictOffline: Boolean get () {
        return true
    }

    override val removePushNotificationOptionInReport : Boolean get () {
        return true
    }
}
