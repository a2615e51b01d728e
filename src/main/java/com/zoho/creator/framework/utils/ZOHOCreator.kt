package com.zoho.creator.framework.utils

import android.content.Context
import android.util.Base64

import com.zoho.creator.framework.interfaces.BuildConfiguration
import com.zoho.creator.framework.interfaces.MobileInterface
import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper
import com.zoho.creator.framework.interfaces.ZCOauthHelper
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.network.CustomSocketFactory
import com.zoho.creator.framework.user.ZOHOUser

import java.io.File
import java.net.URLDecoder
import java.util.Locale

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

    /** Whether requests carry the OAuth token; read as a property and as a function pair. */
    @get:JvmName("oAuthImplementationEnabledProperty")
    @set:JvmName("oAuthImplementationEnabledProperty")
    var oAuthImplementationEnabled = true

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
    @get:JvmName("prefixProperty")
    val prefix: String
        get() = getPrefix()

    fun getPrefix(): String {
        val stored = applicationContext.getSharedPreferences("CreatorOnPremise", Context.MODE_PRIVATE)
            .getString("Prefix", null)
        return stored?.substringBefore("://") ?: "https"
    }

    fun setDefaultCreatorDomain(domain: String) {
        creatorDomain = domain
    }

    /** The host (and port) of the server that the user signed in to. */
    fun getDefaultCreatorDomain(): String = creatorDomain ?: ""

    fun setDefaultAccountsDomain(domain: String) {
        accountsServerDomain = domain
    }

    fun getDefaultAccountsDomain(): String = accountsServerDomain ?: ""

    // The service names that a data-centre prefix puts in front of the domain ("<prefix>-<service>.").
    fun getCreatorServiceNameInUrl(): String = "creator"

    fun getCreatorExportServiceNameInUrl(): String = "creatorexport"

    fun getCrmServiceNameInUrl(): String = "crm"

    fun getContactsServiceNameInUrl(): String = "contacts"

    fun getAccountsServiceNameInUrl(): String = "accounts"

    fun getMapsAPIServiceNameInUrl(): String = "maps"

    // An on-premise server serves export, CRM, contacts and maps calls from its own host.
    fun getCreatorExportURL(): String = getDefaultCreatorDomain()

    fun getCrmURL(): String = getDefaultCreatorDomain()

    fun getContactsURL(): String = getDefaultCreatorDomain()

    fun getMapsAPIURL(): String = getDefaultCreatorDomain()

    private var portalID = 0L
    private var portalDomain: String? = null
    private var mobilePortalURL: String? = null

    /** 0 unless the user signs in to a customer portal. */
    fun getPortalID(): Long = portalID

    fun getPortalDomain(): String? = portalDomain

    fun getMobilePortalURL(): String? = mobilePortalURL

    fun isCodeSignedApp(): Boolean = buildConfiguration.isCodeSignedApp

    fun getDeviceLocale(): Locale = applicationContext.resources.configuration.locales[0]

    /** "tablet" on a screen of 600dp or wider, else "mobile". */
    fun getDeviceType(): String =
        if (applicationContext.resources.configuration.smallestScreenWidthDp >= 600) "tablet" else "mobile"

    /** The language the user chose for each application, by "<appLinkName>_<appOwner>". */
    @get:JvmName("userSelectedLanguageForApplicationHashMapProperty")
    val userSelectedLanguageForApplicationHashMap = HashMap<String, String>()

    fun getUserSelectedLanguageForApplicationHashMap(): HashMap<String, String> = userSelectedLanguageForApplicationHashMap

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

    /** Whether the build talks to the /api/v2 JSON API; read as a property and as isV2API(). */
    @get:JvmName("isV2APIProperty")
    val isV2API: Boolean
        get() = isV2API()

    fun isV2API(): Boolean = buildConfiguration.isV2API

    /** The signed-in user, or null before sign-in. */
    fun getCurrentUser(): ZOHOUser? = ZOHOUser.currentUser

    /**
     * The parameters of a component's query string ("a=1&b=x%20y"), decoded. With
     * isAllowedToAddQueryParams false (a component inside a ZML page), none are taken.
     */
    fun getQueryStringParams(queryString: String?, isAllowedToAddQueryParams: Boolean): MutableList<BasicNameValuePair> {
        val params = ArrayList<BasicNameValuePair>()
        if (queryString.isNullOrBlank() || !isAllowedToAddQueryParams) {
            return params
        }
        for (pair in queryString.removePrefix("?").split("&")) {
            if (pair.isEmpty()) {
                continue
            }
            val name = pair.substringBefore("=")
            val value = if (pair.contains("=")) pair.substringAfter("=") else ""
            params.add(BasicNameValuePair(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8")))
        }
        return params
    }

    /** The URL and its parameters as one string, for the log of an exception. */
    fun getURLStringForException(url: String, params: List<BasicNameValuePair>?): String {
        if (params.isNullOrEmpty()) {
            return url
        }
        return url + "?" + params.joinToString("&") { it.name + "=" + it.value }
    }

    fun writeResponseToFile(response: String, file: File) {
        file.parentFile?.mkdirs()
        file.writeText(response)
    }

    /** The file's text, or null when there is no such file. */
    fun readResponseFromFile(file: File): String? = if (file.exists()) file.readText() else null

    /** Where a page's ZML is cached. */
    fun getFileToCachePage(component: ZCComponent): File =
        ZCFileUtil.getPageCacheMetaFile(component.appOwner ?: "", component.appLinkName ?: "", component.componentLinkName ?: "")

    fun getBase64EncodedString(text: String, flags: Int): String = Base64.encodeToString(text.toByteArray(), flags)

    private var recordsDBHelper: ZCRecordsDBHelper? = null

    fun getRecordDBHelper(): ZCRecordsDBHelper? = recordsDBHelper

    fun setRecordsDBHelper(dbHelper: ZCRecordsDBHelper?) {
        recordsDBHelper = dbHelper
    }
}
