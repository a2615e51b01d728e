package com.zoho.creator.framework.utils

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import android.content.Context
import android.os.Build
import android.util.Base64

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCDemoUser
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.interfaces.BuildConfiguration
import com.zoho.creator.framework.interfaces.MobileInterface
import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper
import com.zoho.creator.framework.interfaces.ZCOauthHelper
import com.zoho.creator.framework.model.WorkSpaceInfo
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCGalleryApplication
import com.zoho.creator.framework.model.ZCPortal
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizationData
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizations
import com.zoho.creator.framework.model.connection.ZCConnectionForm
import com.zoho.creator.framework.network.CustomSocketFactory
import com.zoho.creator.framework.network.NetworkUtil
import com.zoho.creator.framework.user.ZOHOUser

import java.net.URI
import java.net.URISyntaxException
import java.net.URLEncoder

import java.io.File
import java.net.URLDecoder
import java.util.Locale

import javax.net.ssl.HttpsURLConnection

import org.json.JSONException
import org.json.JSONObject
import org.w3c.dom.Document
import org.xml.sax.InputSource
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory


/**
 * The framework's process-wide state: the app's context and configuration, the server domains,
 * and what the user has open.
 */
object ZOHOCreator {

    /** The form that is open (its rules and scripts run on it); null when none is. */
    var currentForm: ZCForm? = null

    /** The report that is open (a form opened from it adds to or edits its records). */
    var currentView: ZCReport? = null

    /** Whether the server's API is the bookings service's; so when the app is that service. */
    val isBookingsServiceApi: Boolean
        get() = isBookingsService()

    /** The User-Agent of the app's requests; read as a property and as getUserAgentString(). */
    @get:JvmName("userAgentStringProperty")
    val userAgentString: String
        get() = getUserAgentString()

    /** The V1 API's XML answer (or a cached copy) as a DOM document. */
    @Throws(ZCException::class)
    fun convertXMLStringToDocument(xml: String): Document {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(xml)))
        } catch (e: Exception) {
            throw ZCException(resourceString.getString("an_error_has_occured"), 2, "Response is not XML: ${e.message}")
        }
    }

    private lateinit var applicationContext: Context
    /** The build's settings; read as a property and as getBuildConfiguration(). */
    @get:JvmName("buildConfigurationProperty")
    lateinit var buildConfiguration: BuildConfiguration
        private set
    private var mobileInterface: MobileInterface? = null
    private var zcOAuthHelper: ZCOauthHelper? = null
    private var isAppMemoryNotCleared = false
    private var creatorDomain: String? = null
    /** The open application; read and set as a property and through get/setCurrentApplication(). */
    @get:JvmName("currentApplicationProperty")
    @set:JvmName("currentApplicationProperty")
    var currentApplication: ZCApplication? = null

    /** The open application's sections; read as a property and through getCurrentSectionList(). */
    @get:JvmName("currentSectionListProperty")
    @set:JvmName("currentSectionListProperty")
    var currentSectionList: List<ZCSection>? = null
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
        // The user's cached files (user details, app lists, key store) live in the app's own files.
        ZCFileUtil.userPrivateDirectory = context.filesDir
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

    /** The host (and port) of the Creator server: on-premise, the server signed in to. */
    fun getCreatorServerDomain(): String = getDefaultCreatorDomain()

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

    /** 0 unless the user signs in to a customer portal; read as a property and as getPortalID(). */
    @get:JvmName("portalIDProperty")
    @set:JvmName("portalIDProperty")
    var portalID = 0L

    /** The portal's host, as its sign-in details name it. */
    @get:JvmName("portalDomainProperty")
    @set:JvmName("portalDomainProperty")
    var portalDomain: String? = null

    /** The portal's address for the mobile sign-in page. */
    @get:JvmName("mobilePortalURLProperty")
    @set:JvmName("mobilePortalURLProperty")
    var mobilePortalURL: String? = null

    /** The owner of the portal's application, for a portal user; null otherwise. */
    @get:JvmName("portalSharedByProperty")
    @set:JvmName("portalSharedByProperty")
    var portalSharedBy: String? = null

    /** The link name of the portal's application, for a portal user; null otherwise. */
    var portalAppLinkName: String? = null

    fun getPortalID(): Long = portalID

    fun getPortalSharedBy(): String? = portalSharedBy

    fun getPortalDomain(): String? = portalDomain

    fun getMobilePortalURL(): String? = mobilePortalURL

    /** The customer portal that the user signs in to, as its details came from the server; null for none. */
    private var zcPortal: ZCPortal? = null

    fun getZCPortal(): ZCPortal? = zcPortal

    fun setZCPortal(portal: ZCPortal?) {
        zcPortal = portal
    }

    /** The portal's own sign-in page, which shows the accounts service's page (iamUrl) inside it. */
    fun getCustomizedOAuthPortalLoginUrl(iamUrl: String): String =
        ZCURLNew.getCustomizedOAuthPortalLoginUrl(iamUrl).toURLString()

    fun isCodeSignedApp(): Boolean = buildConfiguration.isCodeSignedApp

    @JvmStatic
    fun getDeviceLocale(): Locale = applicationContext.resources.configuration.locales[0]

    /** "tablet" on a screen of 600dp or wider, else "mobile". */
    fun getDeviceType(): String =
        if (applicationContext.resources.configuration.smallestScreenWidthDp >= 600) "tablet" else "mobile"

    /** The language the user chose for each application, by "<appLinkName>_<appOwner>". */
    @get:JvmName("userSelectedLanguageForApplicationHashMapProperty")
    val userSelectedLanguageForApplicationHashMap = HashMap<String, String>()

    fun getUserSelectedLanguageForApplicationHashMap(): HashMap<String, String> = userSelectedLanguageForApplicationHashMap

    /** The application is opened in that language from now on (its requests name it). */
    fun setSelectedLanguageForApplication(appLinkName: String, appOwner: String, language: String) {
        userSelectedLanguageForApplicationHashMap[appLinkName + "_" + appOwner] = language
    }

    /**
     * Asks the user to trust the server's certificate when the server gave one that the device
     * does not trust; true when the consent screen was opened (its result comes back under the
     * request code).
     */
    fun showConsentForInvalidSSLCertificateForDomain(activity: AppCompatActivity, fragment: Fragment?, hostName: String, requestCode: Int): Boolean =
        CustomSocketFactory.showConsentForInvalidSSLCertificateForDomain(activity, fragment, hostName, requestCode)

    fun getCurrentApplication(): ZCApplication? = currentApplication

    fun setCurrentApplication(application: ZCApplication?) {
        currentApplication = application
    }

    fun getCurrentSectionList(): List<ZCSection>? = currentSectionList

    fun setCurrentComponent(component: ZCComponent?) {
        currentComponent = component
    }

    fun getCurrentComponent(): ZCComponent? = currentComponent

    fun setCurrentSectionList(sectionList: List<ZCSection>?) {
        currentSectionList = sectionList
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

    /** The User-Agent of the app's requests: the build's prefix, the Android version and device, the build's suffix. */
    fun getUserAgentString(): String =
        "${buildConfiguration.userAgentPrefix} (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})${buildConfiguration.userAgentSuffix}"

    /** The host that serves the users' photos. */
    fun getContactsDomain(): String = getContactsURL()

    /** A URL of the Creator server (host and port as signed in to). */
    fun isCreatorLiveUrl(url: String?): Boolean = isUrlOfDomain(url, getDefaultCreatorDomain())

    /** A URL of the server of exported files. */
    fun isCreatorExportUrl(url: String?): Boolean = isUrlOfDomain(url, getCreatorExportURL())

    private fun isUrlOfDomain(url: String?, domain: String): Boolean {
        if (url.isNullOrBlank() || domain.isEmpty()) {
            return false
        }
        val authority = try {
            URI(url.trim()).rawAuthority
        } catch (e: URISyntaxException) {
            null
        }
        return authority != null && authority.equals(domain, ignoreCase = true)
    }

    /**
     * The request headers that change the server's answer (environment, demo user), as one key
     * for caches; null when there are none.
     */
    fun getHeadersValueKeyForRequestCache(headers: Map<String, String>?): String? {
        if (headers.isNullOrEmpty()) {
            return null
        }
        return headers.entries.sortedBy { it.key }.joinToString("_") { it.key + "-" + it.value }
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

    /**
     * Forgets this installation's push registration at sign-out: the stored installation id goes,
     * so no later sign-in reuses it.
     */
    fun unRegisterPushNotification(context: Context) {
        storeInsIdInPref(context, null)
    }

    private var recordsDBHelper: ZCRecordsDBHelper? = null

    fun getRecordDBHelper(): ZCRecordsDBHelper? = recordsDBHelper

    fun setRecordsDBHelper(dbHelper: ZCRecordsDBHelper?) {
        recordsDBHelper = dbHelper
    }

    fun addJAnalyticsEvent(eventName: Int) {
        mobileInterface?.addJAnalyticsEvent(eventName)
    }

    /** Entries with a null key or value are left out. */
    fun addJAnalyticsEvent(eventName: Int, eventProperties: Map<out String?, String?>) {
        val properties = HashMap<String, String>()
        for ((key, value) in eventProperties) {
            if (key != null && value != null) {
                properties[key] = value
            }
        }
        mobileInterface?.addJAnalyticsEvent(eventName, properties)
    }

    /** Records an exception that the framework recovered from, with the place it happened. */
    fun addJAnalyticsNonFatelException(message: String, exception: Throwable) {
        mobileInterface?.addJAnalyticsNonFatelException(message, exception)
    }

    /**
     * Whether the app is the bookings service, which has its own theme and hides its staff
     * calendar from admins. This build is the app creator (as MobileUtil.isBookingsService).
     */
    fun isBookingsService(): Boolean = false

    /**
     * Whether the server is the creator platform, whose applications are opened by
     * "<link name>-ide". The on-premise server of this app is not.
     */
    fun isCreatorPlatform(): Boolean = false

    /**
     * A currency value as the server or the user formatted it ("1,234.50", "1.234,50",
     * "1 234,50", "1'234.50") as raw data: digits, a leading minus and "." before the decimals
     * ("1234.50"). With number format 0 the value has no grouping and is kept as it is. Otherwise
     * spaces and apostrophes group digits; of "." and ",", one that occurs more than once groups
     * digits, and the last separator is the decimal point unless it is the only kind and exactly
     * three digits follow it (then it groups thousands: "1,234" is 1234).
     */
    fun anyFormatToRawData(value: String, numberFormat: Int): String {
        val trimmed = value.trim()
        if (numberFormat == 0 || trimmed.isEmpty()) {
            return trimmed
        }
        val compact = trimmed.filterNot { it.isWhitespace() || it == '\'' || it == '\u2019' }
        val lastSeparatorIndex = compact.indexOfLast { it == '.' || it == ',' }
        if (lastSeparatorIndex < 0) {
            return compact
        }
        val separator = compact[lastSeparatorIndex]
        val otherSeparator = if (separator == '.') ',' else '.'
        val digitsAfter = compact.length - lastSeparatorIndex - 1
        val isDecimal = compact.count { it == separator } == 1 &&
                (compact.contains(otherSeparator) || digitsAfter != 3)
        val builder = StringBuilder()
        compact.forEachIndexed { index, c ->
            when {
                index == lastSeparatorIndex && isDecimal -> builder.append('.')
                c == '.' || c == ',' -> {}
                else -> builder.append(c)
            }
        }
        return builder.toString()
    }

    /** The signed-in user (fetched when not yet known), or null when nobody is signed in. */
    @Throws(ZCException::class)
    fun getZohoUser(downloadUserProfileImage: Boolean): ZOHOUser? = ZOHOUser.getUserObject(downloadUserProfileImage)

    /** Signs the current user out of the framework: the stored token and what was open go. */
    fun logout(clearCurrentUser: Boolean) {
        ZOHOUser.getUserObject(false)?.logout()
        if (clearCurrentUser) {
            ZOHOUser.setUserCredentialNull()
        }
        currentApplication = null
        currentSectionList = null
        currentComponent = null
    }

    /** The id under which this installation receives push notifications; null removes it. */
    fun storeInsIdInPref(context: Context, installationId: String?) {
        context.getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE).edit()
            .putString("INS_ID", installationId).apply()
    }

    // Server calls whose answers JSONParserNew reads.

    /** The components with these link names, as the server describes them (V2 API). */
    @Throws(ZCException::class)
    fun getComponentDetails(zcApp: ZCApplication, compLinkNameList: List<String>): List<ZCComponent> {
        val urlPair = ZCURLNew.getComponentDetailFetchUrl(zcApp, compLinkNameList)
        val response = NetworkUtil.postURLUsingGETMethod(urlPair, "Component details")
        return JSONParserNew.parseComponentsDetailsResponse(zcApp, compLinkNameList.toMutableList(), response)
    }

    /** The connections that the application's scripts use. */
    @Throws(ZCException::class)
    fun getConnectionReferencesForApp(zcApplication: ZCApplication): ArrayList<ZCConnection> {
        val response = NetworkUtil.postURLUsingGETMethod(ZCURLNew.getConnectionReferencesUrl(zcApplication), "Connection references")
        return JSONParserNew.parseConnectionReferencesResponse(response)
    }

    /** The names of the application's components that use the connection. */
    @Throws(ZCException::class)
    fun getComponentsForConnection(zcApplication: ZCApplication, zcConnection: ZCConnection): ArrayList<String>? {
        val response = NetworkUtil.postURLUsingGETMethod(ZCURLNew.getComponentsUrlForConnection(zcApplication, zcConnection), "Connection components")
        return JSONParserNew.parseComponentsResponseForConnection(response)
    }

    /** The user's authorizations and connections of the same service that the connection can reuse. */
    @Throws(ZCException::class)
    fun getExistingAuthorizationsForConnection(zcApplication: ZCApplication, zcConnection: ZCConnection): ZCConnectionAuthorizations {
        val response = NetworkUtil.postURLUsingGETMethod(ZCURLNew.getAuthorizationsUrlForConnection(zcApplication, zcConnection), "Connection authorizations")
        return JSONParserNew.parseExistingAuthorizationsResponseForConnection(response)
    }

    /** The form of parameters that the connection's service asks for to authorize it. */
    @Throws(ZCException::class)
    fun getServiceAuthParamsForConnectionAuthorization(zcApplication: ZCApplication, zcConnection: ZCConnection): ZCConnectionForm {
        val response = NetworkUtil.postURLUsingGETMethod(ZCURLNew.getServiceAuthParamsUrlForConnectionAuthorization(zcApplication, zcConnection), "Connection auth params")
        return JSONParserNew.parseServiceAuthParamsResponseForConnection(response, zcApplication)
    }

    /**
     * Authorizes the connection with an existing authorization or connection of the user; a
     * connection-type one is reused under the given name. True when the server accepts it.
     */
    @Throws(ZCException::class)
    fun reuseAuthorizationForConnection(zcApplication: ZCApplication, zcConnection: ZCConnection, authorizationData: ZCConnectionAuthorizationData, authNameForConnection: String?): Boolean {
        val urlPair = ZCURLNew.getReuseAuthorizationUrlForConnection(zcApplication, zcConnection, authorizationData)
        val body = JSONObject()
        if (authNameForConnection != null) {
            body.put("data", JSONObject().put("name", authNameForConnection))
        }
        val response = NetworkUtil.postURLUsingPostMethod(urlPair, "Reuse connection authorization", body.toString())
        return JSONParserNew.parseReuseAuthorizationResponseForConnection(response)
    }

    /**
     * Asks an on-premise server for the sign-in details of its accounts service: Accounts_URL,
     * Client_ID, Client_Secret, or Portal_Info for a customer portal.
     */
    @Throws(ZCException::class)
    fun getOnPremiseClientDetails(serverURL: String): HashMap<String, Any> {
        val urlPair = ZCURLNew.getOnPremiseClientDetailsURL(serverURL)
        val response = NetworkUtil.postURLUsingGETMethod(urlPair, "On-premise client details")
        return JSONParserNew.parseOnPremiseClientDetails(response)
    }

    // The dashboard's server calls: workspaces, application lists, an application's sections,
    // gallery installations.

    /**
     * The user's workspaces with the default one. With fromCache, the list stored in the user
     * database when it holds one; otherwise the server's, which is then stored.
     */
    @Throws(ZCException::class)
    fun getWorkSpaceList(zohoUser: ZOHOUser, fromCache: Boolean): WorkSpaceInfo? {
        val workSpaceTable = recordsDBHelper?.getUserDatabaseImpl()?.workSpaceTable
        if (fromCache) {
            workSpaceTable?.workSpaceInfo?.let { return it }
        }
        val response = NetworkUtil.postURLUsingGETMethod(ZCURLNew.getWorkSpaceListURLV2(), "Workspace list")
        val workSpaceInfo = JSONParserNew.parseWorkSpaceListV2(response)
        workSpaceTable?.insertWorkSpaceInfo(zohoUser, workSpaceInfo)
        return workSpaceInfo
    }

    /** Makes the workspace the user's default on the server, then in the user database. */
    @Throws(ZCException::class)
    fun setDefaultWorkSpace(workSpace: ZCWorkSpace): Boolean {
        val response = NetworkUtil.postURLUsingPostMethod(ZCURLNew.getSetDefaultWorkSpaceURLV2(workSpace.name), "Set default workspace", null)
        val isDone = JSONParserNew.parseSetDefaultWorkSpaceAPIResponse(response)
        recordsDBHelper?.getUserDatabaseImpl()?.workSpaceTable?.setDefaultWorkSpace(workSpace)
        return isDone
    }

    /**
     * The applications of the workspace (for null, every application of the user). With
     * fromCache, the list cached in the user database when there is one; otherwise the server's,
     * which is then cached.
     */
    /** All the user's applications (of every workspace). */
    @Throws(ZCException::class)
    fun getApplicationList(fromCache: Boolean): MutableList<ZCApplication> = getApplicationList(null, fromCache)

    @Throws(ZCException::class)
    fun getApplicationList(workSpace: ZCWorkSpace?, fromCache: Boolean): MutableList<ZCApplication> {
        val userDatabase = recordsDBHelper?.getUserDatabaseImpl()
        if (fromCache && userDatabase != null && userDatabase.workSpaceTable.isAppListCacheExists(workSpace?.workSpaceId)) {
            return userDatabase.appTable.getAllApplicationList(workSpace?.workSpaceId).toMutableList()
        }
        val response = CreatorNetworkUtil.getApplicationListResponse(workSpace, APIVersion.V2)!!
        val appListInfo = JSONParserNew.parseForApplicationListV2(workSpace, response)
            ?: throw ZCException(resourceString.getString("an_error_has_occured"), 2, "Application list answer has no applications")
        val appList = appListInfo.appList!!.toMutableList()
        userDatabase?.appTable?.insertApplicationList(workSpace?.workSpaceId, appListInfo, 1, System.currentTimeMillis())
        return appList
    }

    /**
     * The application's sections, which become the open application and its sections. With
     * fromNetwork false, the copy kept from the last fetch when there is one; otherwise the
     * server's, which is then kept.
     */
    @Throws(ZCException::class)
    fun getSelectedApplicationDetails(zcApplication: ZCApplication, fromNetwork: Boolean): List<ZCSection> {
        val sectionList = getSectionList(zcApplication, fromNetwork)
        currentApplication = zcApplication
        currentSectionList = sectionList
        return sectionList
    }

    /**
     * The application's sections, from the server (fromNetwork) or from the answer kept on the
     * device, which a server answer replaces. Unlike getSelectedApplicationDetails it leaves the
     * current application and sections as they are.
     */
    @Throws(ZCException::class)
    fun getSectionList(zcApplication: ZCApplication, fromNetwork: Boolean): List<ZCSection> {
        val cacheFile = ZCFileUtil.getSectionListMetaJSONFile(zcApplication.appOwner ?: "", zcApplication.appLinkName ?: "")
        val cachedResponse = if (fromNetwork) null else readResponseFromFile(cacheFile)
        val response = cachedResponse
            ?: NetworkUtil.postURLUsingGETMethod(ZCURLNew.getSectionListURLV2(zcApplication), "Section list")
        val sectionList = JSONParserNew.parseForSectionListV2(response, zcApplication)
        if (cachedResponse == null) {
            writeResponseToFile(response, cacheFile)
        }
        return sectionList
    }

    /** The users of the application's environment that its screens can be seen as (demo users). */
    @Throws(ZCException::class)
    fun getDemoUsersList(workspaceName: String, appLinkName: String, environment: ZCEnvironment): List<ZCDemoUser> {
        val response = NetworkUtil.postURLUsingGETMethod(ZCURLNew.getDemoUsersListUrl(workspaceName, appLinkName, environment), "Demo users")
        return JSONParserNew.parseDemoUsersListResponse(response)
    }

    /** The server's gallery: the applications that the user can install, each with its name and theme colour. */
    @Throws(ZCException::class)
    fun getGalleryApplicationList(): List<ZCGalleryApplication> {
        val urlPair = URLPair("${ZCURL.getCreatorServerURL()}/api/v2/gallery", ZCURL.getDefaultParams(), null)
        val applications = JSONObject(NetworkUtil.postURLUsingGETMethod(urlPair, "Gallery applications")).optJSONArray("applications")
        return (0 until (applications?.length() ?: 0)).map { index ->
            val json = applications!!.getJSONObject(index)
            ZCGalleryApplication(json.getString("link_name"), json.optString("application_name")).apply {
                themeColor = json.optInt("app_icon_theme", 1)
            }
        }
    }

    /**
     * Asks the server to install the gallery application into the user's workspace. The answer
     * has TASK_ID, the installation task to follow, or ERROR, the server's reason for refusing.
     */
    @Throws(ZCException::class)
    fun installGalleryApp(userName: String, appLinkName: String): Map<String, String> {
        val params = ZCURL.getDefaultParams()
        if (userName.isNotEmpty()) {
            params.add(BasicNameValuePair("owner", userName))
        }
        val urlPair = URLPair("${ZCURL.getCreatorServerURL()}/api/v2/gallery/${encodePathSegment(appLinkName)}/install", params, null)
        val answer = NetworkUtil.postUrlHttpMethod(urlPair, "Install gallery application", "POST", null, false)
        return parseGalleryAnswer(answer.response, "task_id", "TASK_ID")
    }

    /**
     * How the gallery installation task stands: APP_LINK_NAME, the link name of the installed
     * application, once done; ERROR when the installation failed; neither while it runs.
     */
    @Throws(ZCException::class)
    fun getGalleryAppInstalledAppLinkName(userName: String, installationTaskId: String): Map<String, String> {
        val params = ZCURL.getDefaultParams()
        if (userName.isNotEmpty()) {
            params.add(BasicNameValuePair("owner", userName))
        }
        val urlPair = URLPair("${ZCURL.getCreatorServerURL()}/api/v2/gallery/installation/${encodePathSegment(installationTaskId)}", params, null)
        val answer = NetworkUtil.postUrlHttpMethod(urlPair, "Gallery installation status", "GET", null, false)
        return parseGalleryAnswer(answer.response, "app_link_name", "APP_LINK_NAME")
    }

    /** Code 3000 gives the key's value (if any) under resultName; another code, its message under ERROR. */
    private fun parseGalleryAnswer(response: String, key: String, resultName: String): Map<String, String> {
        val json = try {
            JSONObject(response)
        } catch (e: JSONException) {
            throw ZCException(resourceString.getString("an_error_has_occured"), 2, "Gallery answer is not JSON: ${e.message}")
        }
        val result = HashMap<String, String>()
        if (json.optInt("code", -1) == 3000) {
            val value = json.optString(key, "")
            if (value.isNotEmpty()) {
                result[resultName] = value
            }
        } else {
            result["ERROR"] = json.optString("message", "").ifEmpty { resourceString.getString("an_error_has_occured") }
        }
        return result
    }

    private fun encodePathSegment(segment: String): String = URLEncoder.encode(segment, "UTF-8").replace("+", "%20")

    /**
     * The user's push-notification log: of the application appLinkName (null: as
     * ZCURLNew.getNotificationListURLV2 picks), at most limit entries.
     */
    @Throws(ZCException::class)
    fun getNotificationList(appLinkName: String?, limit: Int): List<com.zoho.creator.framework.model.ZCNotification>? {
        val response = NetworkUtil.postURLUsingGETMethod(ZCURLNew.getNotificationListURLV2(appLinkName, limit), "Notification list")
        return JSONParserNew.parseForNotificationsListV2(response)
    }
    /** The device that a request comes from (the zc_device_info header): the platform and its version, the model. */
    fun getZcDeviceInfo(): String = "Android ${Build.VERSION.RELEASE}; ${Build.MODEL}"
    // ---- Form screen ----

    /**
     * A currency value typed by the user in the field's number format (see
     * ZCField.getThousandSeparatorForFormat): digits grouped in threes with the format's
     * separator, the decimals after its decimal mark. Null when the text is not a number.
     */
    fun validateCurrencyValue(value: String, numberFormat: Int): String? {
        val raw = anyFormatToRawData(value, numberFormat)
        if (raw.isEmpty() || raw.toBigDecimalOrNull() == null) {
            return null
        }
        val separator = com.zoho.creator.framework.model.components.form.ZCField.getThousandSeparatorForFormat(numberFormat)
        if (separator.isEmpty()) {
            return raw
        }
        val decimalMark = if (numberFormat == 2 || numberFormat == 3) "," else "."
        val negative = raw.startsWith("-")
        val unsigned = raw.removePrefix("-")
        val integerPart = unsigned.substringBefore('.')
        val decimals = if (unsigned.contains('.')) decimalMark + unsigned.substringAfter('.') else ""
        val grouped = integerPart.reversed().chunked(3).joinToString(separator).reversed()
        return (if (negative) "-" else "") + grouped + decimals
    }

    /** A device with the smallest screen width of 600 dp or more. */
    fun isTablet(context: android.content.Context): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= 600

    /** Creates an authorization of the connection with the values of its auth-params form. */
    @Throws(ZCException::class)
    fun createAuthorizationForConnection(zcApplication: ZCApplication, zcConnection: com.zoho.creator.framework.model.connection.ZCConnection,
                                         jsonString: String): com.zoho.creator.framework.model.components.form.ZCActionResult {
        val urlPair = ZCURLNew.getCreateAuthorizationUrlForConnection(zcApplication, zcConnection)
        val response = com.zoho.creator.framework.network.NetworkUtil.postURLUsingPostMethod(urlPair, "Create connection authorization", jsonString)
        return JSONParserNew.parseAuthorizationCreationResponseForConnection(response)
    }

    /** The choices of a field of the connection's auth-params form, for the values its other fields hold. */
    @Throws(ZCException::class)
    fun optionsForConnection(zcApplication: ZCApplication, zcConnection: com.zoho.creator.framework.model.connection.ZCConnection,
                             field: com.zoho.creator.framework.model.components.form.ZCField,
                             zcConnectionForm: com.zoho.creator.framework.model.connection.ZCConnectionForm): List<com.zoho.creator.framework.model.components.form.ZCChoice> {
        val urlPair = ZCURLNew.getOptionsUrlForConnection(zcApplication, zcConnection, field.fieldName,
            zcConnectionForm.getDependentFieldsValuesAsParams(field).toMutableList())
        val response = com.zoho.creator.framework.network.NetworkUtil.postURLUsingGETMethod(urlPair, "Connection field options")
        return JSONParserNew.parseOptionsResponseForConnection(response)
    }

    /** The Creator server's domain when url is on it (as written in url), else null. */
    fun getDomainNameIfUrlIsCreatorUrl(url: String): String? =
        if (isCreatorLiveUrl(url)) getDefaultCreatorDomain() else null

    /** The report a field's values are downloaded through: the report that shows the field. */
    class BaseReportOfField(val baseReport: ZCReport)

    fun getBaseReportFromCurrentField(field: com.zoho.creator.framework.model.components.form.ZCField): BaseReportOfField =
        BaseReportOfField(field.baseView ?: throw NullPointerException("field ${field.fieldName} has no report"))

    /**
     * The download of the file filePath of a record's field in a report (or, with viewID, in the
     * related report of a summary block), at viewSize for a picture.
     */
    fun getFileDownloadURLPair(filePath: String, appOwner: String, appLinkName: String, viewLinkName: String, isView: Boolean,
                               fieldLinkName: String, viewSize: String?, viewID: String?, recordId: String?,
                               zcApp: ZCApplication? = null): URLPair {
        val urlPair = ZCURLNew.getFileDownloadURLV2(appOwner, appLinkName, viewLinkName, recordId ?: "", fieldLinkName,
            filePath, viewSize, zcApp)
        if (!viewID.isNullOrEmpty()) {
            urlPair.addParamsToParamList(listOf(BasicNameValuePair("viewId", viewID)))
        }
        return urlPair
    }

    /** The V2 download of a record's file fileName in the report (or the related report of dataBlock). */
    fun getFileDownloadURLPairV2(zcReport: ZCReport, recordId: String, dataBlock: com.zoho.creator.framework.model.components.report.ZCDatablock?,
                                 field: com.zoho.creator.framework.model.components.form.ZCField, fileName: String, fileViewSize: String?): URLPair {
        val viewLinkName = if (dataBlock != null && dataBlock.blockType == 2 && dataBlock.viewID != null) dataBlock.viewID else zcReport.componentLinkName
        return ZCURLNew.getFileDownloadURLV2(zcReport.appOwner, zcReport.appLinkName, viewLinkName, recordId, field.fieldName,
            fileName, fileViewSize, zcReport.zcApp)
    }
}
