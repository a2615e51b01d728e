package com.zoho.creator.framework.utils

import android.content.Context

import com.zoho.creator.framework.interfaces.BuildConfiguration
import com.zoho.creator.framework.interfaces.MobileInterface
import com.zoho.creator.framework.interfaces.ZCOauthHelper
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.network.CustomSocketFactory

import javax.net.ssl.HttpsURLConnection

/**
 * The framework's process-wide state: the app's context and configuration, the server domains,
 * and what the user has open.
 */
object ZOHOCreator {

    private lateinit var applicationContext: Context
    private lateinit var buildConfiguration: BuildConfiguration
    private var mobileInterface: MobileInterface? = null
    private var zcOAuthHelper: ZCOauthHelper? = null
    private var oAuthImplementationEnabled = true
    private var isAppMemoryNotCleared = false
    private var creatorDomain: String? = null
    private var currentApplication: ZCApplication? = null
    private var currentSectionList: List<ZCSection>? = null
    private var currentComponent: ZCComponent? = null

    /** Set once components have been opened; ZCException then reports server errors as type 6. */
    @JvmField
    var accessedComponents: Boolean? = false

    var accountsServerDomain: String? = null
        private set

    /** The folder of the app's own files (Context.getFilesDir). */
    val filesDir: String
        get() = applicationContext.filesDir.absolutePath

    private var lastAccessedZCAPI: ZCAPI? = null

    fun setLastAccessedZCAPI(zcApi: ZCAPI?) {
        lastAccessedZCAPI = zcApi
    }

    /** The framework's messages. Read as a property and as getResourceString(). */
    @get:JvmName("resourceStringProperty")
    val resourceString: ResourceString
        get() = getResourceString()

    fun getResourceString(): ResourceString = ResourceString(applicationContext)

    /** Called by the app's Application before anything else uses the framework. */
    fun init(context: Context, buildConfiguration: BuildConfiguration, mobileInterface: MobileInterface?, zcOAuthHelper: ZCOauthHelper?) {
        this.applicationContext = context.applicationContext
        this.buildConfiguration = buildConfiguration
        this.mobileInterface = mobileInterface
        this.zcOAuthHelper = zcOAuthHelper
    }

    fun getBuildConfiguration(): BuildConfiguration = buildConfiguration

    fun getMobileInterface(): MobileInterface? = mobileInterface

    fun getZCOAuthHelper(): ZCOauthHelper? = zcOAuthHelper

    fun getOAuthImplementationEnabled(): Boolean = oAuthImplementationEnabled

    fun setOAuthImplementationEnabled(enabled: Boolean) {
        oAuthImplementationEnabled = enabled
    }

    fun setIsAppMemoryNotCleared(notCleared: Boolean) {
        isAppMemoryNotCleared = notCleared
    }

    /**
     * "http" or "https": the scheme of the server URL that the user entered, as the sign-in
     * screen stores it ("Prefix" in the "CreatorOnPremise" preferences, kept only when not https).
     */
    fun getPrefix(): String {
        val stored = applicationContext.getSharedPreferences("CreatorOnPremise", Context.MODE_PRIVATE)
            .getString("Prefix", null)
        return stored?.substringBefore("://") ?: "https"
    }

    fun setDefaultCreatorDomain(domain: String) {
        creatorDomain = domain
    }

    fun setDefaultAccountsDomain(domain: String) {
        accountsServerDomain = domain
    }

    fun getCurrentApplication(): ZCApplication? = currentApplication

    fun setCurrentApplication(application: ZCApplication?) {
        currentApplication = application
    }

    fun getCurrentSectionList(): List<ZCSection>? = currentSectionList

    fun setCurrentComponent(component: ZCComponent?) {
        currentComponent = component
    }

    private var customSocketFactory: CustomSocketFactory? = null

    /**
     * When the build lets the user trust a server's certificate, HTTPS connections go through
     * CustomSocketFactory. It is made once, and again when asked to (after sign-out).
     */
    @JvmOverloads
    fun setCustomSocketFactoryIfRequired(makeAgain: Boolean = false) {
        if (!buildConfiguration.bypassSSLErrorWithConsent) {
            return
        }
        if (customSocketFactory == null || makeAgain) {
            val factory = CustomSocketFactory()
            customSocketFactory = factory
            HttpsURLConnection.setDefaultSSLSocketFactory(factory)
        }
    }
}
