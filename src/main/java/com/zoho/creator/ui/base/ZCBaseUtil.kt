/*
 * Gathers helper routines for the Creator Android UI: screen-state handling for view-model
 * resources, sign-out cleanup, component lookup and injection, WebView request interception with
 * on-disk media caching, Glide URL and header building, drawable builders, and small string, JSON
 * and preference helpers. Most functions hold no state and delegate to ZOHOCreator, ZCBaseUtil,
 * StorageUtil and module helpers obtained from ZCBaseDelegate; the one piece of shared state is a
 * cached Glide request manager. WebView interception works in a fixed order: the summary-image
 * cache, then a cached audio or video file in webview_temp_files, then a network fetch. The fetch
 * adds authorization only for Creator and contacts URLs, and any audio or video body it returns is
 * written into that same directory, which deleteWebviewCacheFilesIfSizeExceeds later trims.
 * signOutSync clears files, preferences, cookies and credentials in a set order between two rounds
 * of module callbacks.
 */
package com.zoho.creator.ui.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.MimeTypeMap
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.lifecycle.LifecycleOwner

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.load.model.LazyHeaders
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.framework.model.connection.ZCConnectionForm
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.JSONParserKt
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.ZCAPI
import com.zoho.creator.framework.utils.ZCFileUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.connection.ConnectionFormClientHelper
import com.zoho.creator.ui.base.connection.ConnectionFormHelper
import com.zoho.creator.ui.base.connection.ConnectionsHandler
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper
import com.zoho.creator.ui.base.interfaces.PageModuleUIHelper
import com.zoho.creator.ui.base.interfaces.UIProjectHelper
import com.zoho.creator.ui.base.viewmodel.BaseViewModel

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.HashMap

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Singleton holder of these helpers; apart from the Glide cache below, every function works only
 * on its arguments and on global ZOHOCreator or ZCBaseDelegate state.
 */
object ZCBaseUtilKt {

    /**
     * Lazily filled by getGlideRequestManager from the application context, then reused for the
     * rest of the process.
     */
    @SuppressLint("StaticFieldLeak")
    private var glide: RequestManager? = null

    /**
     * Scans a raw query string for the first parameter beginning with filepath= and returns its
     * value without a leading slash; values are not URL-decoded. Example:
     * "a=1&filepath=/123_report.pdf" gives "123_report.pdf", or "report.pdf" when the
     * generated-name flag is set. A null query, or no usable filepath parameter, yields null.
     */
    private fun getFileNameFromCreatorUrlQueryString(queryString: String?, isNeedToExtractNameFromGeneratedFile: Boolean): String? {
        if (queryString == null) {
            return null
        }
        // A query with no ampersand becomes a single-element array, so a lone filepath parameter
        // is still found.
        val params = queryString.split("&".toRegex()).toTypedArray()
        val fileNameTag = "filepath="
        var fileName = ""
        for (i in params.indices) {
            if (params[i].startsWith(fileNameTag)) {
                fileName = params[i]
                fileName = fileName.substring(fileNameTag.length)
                if (fileName.startsWith("/")) {
                    fileName = fileName.substring(1)
                }
                if (!isNeedToExtractNameFromGeneratedFile) {
                    return fileName
                } else {
                    // indexOf returns -1 when there is no underscore, so startIndex is 0; such a
                    // value is passed over and the loop goes on to any later filepath parameter.
                    val startIndex = fileName.indexOf("_") + 1
                    // Names without a generated prefix are skipped
                    if (startIndex != 0) {
                        return fileName.substring(startIndex)
                    }
                }
            }
        }
        // Reached when no filepath parameter matched, or when every match lacked an underscore in
        // extraction mode.
        return null
    }

    /**
     * Resolves both paths canonically, so ".." segments and symbolic links are followed before
     * comparing; the separator suffix stops a sibling such as "cache2" from matching "cache". An
     * IOException while resolving counts as outside.
     */
    private fun isFileInsideDir(dir: File, file: File): Boolean {
        return try {
            val basePath = dir.canonicalFile.path
            file.canonicalFile.path.startsWith(basePath + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    inline fun initViewModel(activity:AppCompatActivity,
                      viewModel:BaseViewModel,
                      rootView:View,
                      callback: ZCCommonCoroutineCallbackHandling? = null,
                      lifeCycle : LifecycleOwner? = null) {
        // Observes with the given lifecycle owner, falling back to the activity, so the observer
        // is removed when that owner is destroyed; the reaction to each resource lives in
        // InitViewModelObserver.
        viewModel.screenResource.observe(lifeCycle?:activity,InitViewModelObserver(activity,
                rootView,callback))
    }

    /**
     * Maps one Resource emission onto the screen's progress and reload views, then calls the
     * matching callback. The view ids come from the resource's AsyncProperties, and an id of 0
     * means that view is not looked up in rootView. A null resource does nothing.
     */
    fun doDefaultScreenHandlingForResource(
            activity: AppCompatActivity,
            rootView: View,
            resource: Resource<*>?,
            handling: ZCCommonCoroutineCallbackHandling? = null,
    ) {
        if (resource != null) {
            val asyncProperties: AsyncProperties = resource.asyncProperties
            // Any status other than SUCCESS first clears the progress bar, so a new LOADING
            // emission starts from a clean state before it may show the bar again.
            if (resource.status != ResourceStatus.SUCCESS) {
                if (asyncProperties.getProgressbarId() != 0) {
                    ZCBaseUtil.dismissProgressBar(rootView.findViewById<RelativeLayout>(asyncProperties.getProgressbarId()))
                } else {
                    ZCBaseUtil.dismissProgressBar(null)
                }
            }
            // The network-error layout is dismissed on every status, so a reload page from an
            // earlier error does not stay over fresh content or a new load.
            if (asyncProperties.getNetworkErrorId() != 0) {
                ZCBaseUtil.dismissReloadPage(
                        rootView.findViewById<RelativeLayout>(asyncProperties.getNetworkErrorId()),
                        asyncProperties.isShowCrouton()
                )
            }
            when (resource.status) {
                // The progress bar is shown only when showLoading is set; onLoading is still
                // called either way.
                ResourceStatus.LOADING -> {
                    if (asyncProperties.getShowLoading()) {
                        if (asyncProperties.getProgressbarId() != 0) {
                            ZCBaseUtil.showProgressBar(
                                    activity,
                                    rootView.findViewById<RelativeLayout>(asyncProperties.getProgressbarId())
                            )
                        } else {
                            ZCBaseUtil.showProgressBar(activity, null)
                        }
                    }
                    handling?.onLoading(asyncProperties)
                }

                ResourceStatus.ERROR -> {
                    // A null zcException gives a null type, which falls to the else branch below.
                    val type = resource.zcException?.type;
                    when (type) {
                        // Exception type 10 signs the user out
                        10 -> ZCBaseDelegate.getHelper(UIProjectHelper::class.java).signOut(activity, true)

                        // Exception type 5 is shown in the common message layout
                        5 -> ZCBaseUtil.showReloadPageForKotlinCoroutine(
                                activity,
                                rootView.findViewById<RelativeLayout>(R.id.relativelayoutformessagedisplay),
                                resource.zcException,
                                asyncProperties
                        )

                        else -> if (asyncProperties.getNetworkErrorId() != 0) {
                            ZCBaseUtil.showReloadPageForKotlinCoroutine(
                                    activity,
                                    rootView.findViewById<RelativeLayout>(asyncProperties.getNetworkErrorId()),
                                    resource.zcException,
                                    asyncProperties
                            )
                        }
                    }
                    handling?.onError(
                            asyncProperties,
                            resource.zcException
                    )
                }

                else -> {
                    // Reached for SUCCESS and for any other status that is neither LOADING nor
                    // ERROR.
                    handling?.onSuccess(asyncProperties)
                }
            }

            // For ERROR this dismisses the progress bar a second time, and for SUCCESS for the
            // first time, but only when dismissLoading is set; a LOADING emission never reaches
            // here.
            if (resource.status != ResourceStatus.LOADING && asyncProperties.getDismissLoading()) {
                if (asyncProperties.getProgressbarId() != 0) {
                    ZCBaseUtil.dismissProgressBar(rootView.findViewById<RelativeLayout>(asyncProperties.getProgressbarId()))
                } else {
                    ZCBaseUtil.dismissProgressBar(null)
                }
            }
        }
    }

    /**
     * Applies the same exception-type routing as the ERROR branch above, but for a caller that
     * already holds the exception and its error layout. The fallback layout is used only when the
     * network-error id is positive, while the resource path tests for a non-zero id.
     */
    fun doDefaultHandlingForError(
        activity: ZCBaseActivity,
        rootView: View,
        exception: ZCException,
        networkErrorLayout: RelativeLayout,
        properties: AsyncProperties
    ) {
        when (exception.type) {
            10 -> ZCBaseDelegate.getHelper(UIProjectHelper::class.java).signOut(activity, true)

            5 -> ZCBaseUtil.showReloadPageForKotlinCoroutine(
                activity,
                rootView.findViewById<RelativeLayout>(R.id.relativelayoutformessagedisplay),
                exception,
                properties
            )
            else -> if (properties.getNetworkErrorId() > 0) {
                ZCBaseUtil.showReloadPageForKotlinCoroutine(activity, networkErrorLayout, exception, properties)
            }
        }
    }

    /**
     * On the V2 API, ensures that a component named by link name can be found: if no section lists
     * it among its same-instance components, its details are fetched and appended to the hidden
     * components of one section. Nothing happens for a null link name, on other API versions, or
     * when the fetch returns an empty list.
     */
    fun checkAndAddComponentsIfRequired(
        zcApp: ZCApplication,
        zcSectionList: List<ZCSection>,
        compLinkNameList: String?,
    ) {
        if (ZOHOCreator.isV2API() && compLinkNameList != null) {
            if (!checkWhetherComponentAvailable(zcSectionList, compLinkNameList)) {
                // The call is made on the caller's thread, so callers must not be on the main
                // thread if this performs network work.
                val componentList: List<ZCComponent> =
                    ZOHOCreator.getComponentDetails(zcApp, listOf(compLinkNameList))
                if (componentList.isNotEmpty()) {
                    // hiddenComponents must be a mutable list at runtime; otherwise the cast or
                    // the addAll fails with an exception.
                    val zcSection: ZCSection =
                        getSectionForAddingHiddenComponentInV2(zcApp, zcSectionList)
                    (zcSection.hiddenComponents as MutableList<ZCComponent>).addAll(componentList)
                }
            }
        }
    }

    /**
     * Chooses the first section whose components are all hidden; failing that, the first section
     * in the list.
     */
    private fun getSectionForAddingHiddenComponentInV2(
        zcApp: ZCApplication,
        zcSectionList: List<ZCSection>,
    ): ZCSection {
        for (i in zcSectionList.indices) {
            val zcSection: ZCSection = zcSectionList[i]
            if (zcSection.isAllComponentsHidden) {
                return zcSection
            }
        }

        // With an empty list, a new hidden section is built and returned; this method does not add
        // it to zcSectionList.
        if (zcSectionList.isNotEmpty()) {
            return zcSectionList[0]
        } else {
            return ZCSection(
                zcApp,
                "hidden",
                "zc_m_hidden",
                true,
                "-1",
                null
            )
        }
    }

    /**
     * Checks only componentsWithSameInstance of each section, not components or hiddenComponents,
     * and compares link names exactly.
     */
    private fun checkWhetherComponentAvailable(
        zcSectionList: List<ZCSection>,
        compLinkNameList: String,
    ): Boolean {
        for (i in zcSectionList.indices) {
            val zcSection: ZCSection = zcSectionList[i]
            // Declared as var but never reassigned; each section's list is read once.
            var componentWithSameInstanceList: List<ZCComponent> =
                zcSection.componentsWithSameInstance
            for (j in componentWithSameInstanceList.indices) {
                val zcComponentSameInstance: ZCComponent = componentWithSameInstanceList[j]
                if (compLinkNameList == zcComponentSameInstance.componentLinkName) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Clears every trace of the signed-in user on the calling thread. Modules are told first so
     * they can drop their data, then files, caches, preferences and cookies go, then credentials,
     * and modules are told again once everything is gone.
     */
    fun signOutSync(context: Context) {
        var zohoUser: ZOHOUser? = null
        try {
            // Read before any credential is cleared, because the manual-token branch below still
            // needs this user to log out. A ZCException is logged and leaves zohoUser null.
            zohoUser = ZOHOCreator.getZohoUser(false)
        } catch (e: ZCException) {
            Log.e("ZCBaseUtil", e.message ?: "")
        }
        //Inform all the modules to delete currently used data
        for (module in ZCBaseDelegate.getAllModules()) {
            // Modules without a sign-out helper are skipped by the safe call.
            module.moduleSignOutHelper?.handleAppSignOut(context, zohoUser)
        }
        ZOHOCreator.unRegisterPushNotification(context)
        //delete stored files
        deleteStoredFiles(context)
        //delete all userAccessedFiles
        ZCAPI.deleteAllUserAccessedInfoFiles()
        //delete form media captured cached files
        ZCBaseUtil.deleteFormMediaInternalCache(context)
        //clear latest shared preferences
        clearSharedPreferences(context)
        //clear webview cookies
        clearWebViewCookies()
        //reset current application to null if customer portal
        if (ZCBaseUtil.isCustomerPortalApp(context)) {
            ZOHOCreator.setCurrentApplication(null)
        }
        // The Login preferences must be read here, before the clear below wipes
        // isAuthTokenEnteredManually. A manually entered token only drops the local credential and
        // logs out that user; otherwise ZOHOCreator.logout(true) runs.
        if (!ZOHOCreator.oAuthImplementationEnabled) {
            val loginPreferences = context.getSharedPreferences(
                "Login",
                Context.MODE_PRIVATE
            )
            if (loginPreferences.getBoolean("isAuthTokenEnteredManually", false)) {
                ZOHOUser.setUserCredentialNull()
                zohoUser?.logout()
            } else {
                ZOHOCreator.logout(true)
            }
        }
        val nativeLoginPreferences =
            context.getSharedPreferences("Login", Context.MODE_PRIVATE)
        // Runs whether or not OAuth is enabled, so the Login preferences are emptied in both
        // modes.
        nativeLoginPreferences.edit().clear().apply()
        ZOHOUser.setUserCredentialNull()

        //Inform all the modules that every module has been cleared
        for (module in ZCBaseDelegate.getAllModules()) {
            // The second round lets modules act only after all shared storage and credentials are
            // gone.
            module.moduleSignOutHelper?.afterAllModulesCleared(context)
        }

    }

    /**
     * Delete Sign out Unwanted Files from local storage
     * @param context is context
     */
    private fun deleteStoredFiles(context: Context) {
        // listFiles returns null when filesDir cannot be listed; in that case nothing here runs,
        // including the database, cache-directory and ZCFileUtil cleanup at the end of the let
        // block.
        val filesList = context.filesDir.listFiles()
        filesList?.let {
            for (i in it.indices) {
                val file = it[i]
                // These two files are kept across sign-out, so the stored URL setup survives for
                // the next login.
                if (file.name == "urlRequirements.txt"
                        || file.name == "urlRequirementsForPortal.txt") {
                    continue
                }
                when (file.name) {
                    "zc_media_files_cache" ->
                        //Delete image cache file from internal storage
                        StorageUtil.deleteMediaCacheFilesFromInternalStorage(file)
                    "SelectedAddressesList.json" ->
                        //Delete Address cached Files from internal storage
                        StorageUtil.deleteMediaCacheFilesFromInternalStorage(file)
                    "share_dummy" ->
                        //Delete share temporary files from internal storage
                        StorageUtil.deleteMediaCacheFilesFromInternalStorage(file)
                    "RecentSearchesFile.json" ->
                        //Delete Recent search cached Files from internal storage
                        StorageUtil.deleteMediaCacheFilesFromInternalStorage(file)
                    else -> file.delete()
                }

            }
            // Runs once after the loop, and only when the listing succeeded.
            ZOHOCreator.getRecordDBHelper()?.deleteTablesFromDB()
            StorageUtil.clearCacheDirectory(context)
            ZCFileUtil.deleteStoredFiles(context)
        }
    }

    private fun clearSharedPreferences(context:Context){
        context.run {
            getSharedPreferences(
                    "COMPONENT_USER_PREFERENCES",
                    Context.MODE_PRIVATE
            ).edit().clear().apply()
        }
    }

    /**
     * Shortens s to at most i characters by putting an ellipsis at the chosen position, and
     * returns it unchanged if it already fits; null becomes an empty string. i must be at least 1,
     * and at least 2 for MIDDLE, since take and takeLast throw on a negative count.
     */
    fun ellipsize(s: String?, i: Int, position: TextUtils.TruncateAt): String {
        val string = s.orEmpty()
        // Example with "abcdefghij" and i = 5: START gives "…ghij", END gives "abcd…", and MIDDLE
        // (half = 2) gives "a…ij". An odd i in MIDDLE yields i - 1 characters.
        return if (string.length > i) when (position) {
            TextUtils.TruncateAt.START -> "\u2026${string.takeLast(i - 1)}"
            TextUtils.TruncateAt.MIDDLE -> {
                val half = i / 2
                "${string.take(half - 1)}\u2026${string.takeLast(half)}"
            }
            else -> "${string.take(i - 1)}\u2026"
        } else string
    }

    /**
     * Result of getComponentMatchingLinkName; either field may be null when nothing matched.
     */
    class ZCComponentSearchInfo(val component: ZCComponent?, val sectionMatchingComponentLinkName: ZCSection?)

    /**
     * Looks for compLinkName among section link names and among the visible and then hidden
     * components of each section, in list order. The first component match ends the whole search.
     * The section reported is the last one whose link name matched before that point, not the
     * section that holds the component.
     */
    fun getComponentMatchingLinkName(sectionList: List<ZCSection>, compLinkName: String): ZCComponentSearchInfo {
        val sectionListSize = sectionList.size
        var matchingSection: ZCSection? = null
        var matchingComponent: ZCComponent? = null
        sectionLoop@for (i in 0 until sectionListSize) {
            val zcSection = sectionList[i]
            val componentList = zcSection.components
            //check the component in section which is returned
            if (zcSection.sectionLinkName == compLinkName) {
                // Sections after the one holding a matching component are never checked, so a
                // matching section name later in the list is not reported.
                matchingSection = zcSection
            }
            val componentListSize = componentList.size
            componentListLoop@for (j in 0 until componentListSize) {
                val zcComponent = componentList[j]
                if (zcComponent.componentLinkName == compLinkName) {
                    matchingComponent = zcComponent
                    break@sectionLoop
                }
            }
            // Hidden components of a section are searched only after none of its visible
            // components matched.
            val hiddenComponents:List<ZCComponent> = zcSection.hiddenComponents
            for (k in hiddenComponents.indices) {
                val zcComponent = hiddenComponents.get(k)
                if (zcComponent.componentLinkName == compLinkName) {
                    matchingComponent = zcComponent
                    break@sectionLoop
                }
            }
        }
        return ZCComponentSearchInfo(matchingComponent, matchingSection)
    }

    /**
     * Removes in place every application whose non-empty environment list lacks PRODUCTION, and
     * returns the same list object. Every app that is visited, including ones later removed, has
     * currentEnvironment set to PRODUCTION. Apps with a null or empty environment list are kept.
     */
    fun filterOnlyProductionApplicationList(appList: MutableList<ZCApplication>): List<ZCApplication> {
        val iterator = appList.iterator()
        while (iterator.hasNext()) {
            val app = iterator.next()
            app.currentEnvironment = ZCEnvironment.PRODUCTION
            val environments = app.listOfEnvironments
            if (environments == null || environments.isEmpty()) {
                continue
            }
            // The double-bang is only reached after the null and empty check above has passed.
            if (!app.listOfEnvironments!!.contains(ZCEnvironment.PRODUCTION)) {
                iterator.remove()
            }
        }
        return appList
    }


    /**
     * Builds a new component with the same type, names and query string and then copies the
     * remaining properties through ZCBaseUtil.setComponentProperties. It uses zcApp when it is
     * given and the source component's own app otherwise. A null component returns null, and a
     * null type throws at the non-null assertion.
     */
    fun cloneZCComponent(zcApp: ZCApplication?, zcComponent: ZCComponent?): ZCComponent? {
        if (zcComponent == null) return null
        val zcApplication = zcApp ?: zcComponent.zcApp
        val zcComponentType = zcComponent.type!!
        val zcComponentName = zcComponent.componentName
        val zcComponentLinkName = zcComponent.componentLinkName
        val queryString = zcComponent.queryString
        val tempComponent: ZCComponent = ZCComponent(zcApplication, zcComponentType, zcComponentName, zcComponentLinkName, -1, queryString)
        ZCBaseUtil.setComponentProperties(zcComponent, tempComponent)
        return tempComponent
    }

    /**
     * Wraps interception in InterceptRequestWebViewClient for the given application; the
     * image-caching flag is set before the client is returned.
     */
    fun getCustomWebViewClientToInterceptRequest(currentApplication: ZCApplication?,useImageCaching: Boolean): WebViewClient {
        return InterceptRequestWebViewClient(currentApplication).apply {
            setUseImageCaching(useImageCaching)
        }
    }

    /**
     * Forwards the URL as it is, with no extra headers; the Creator URL rewrite happens only in
     * interceptWebviewUrlandTransformRequest.
     */
    fun shouldInterceptRequestMethod(view: WebView, url: String, currentApplication: ZCApplication?,useImageCaching: Boolean): WebResourceResponse? {
        return interceptWebviewUrlRequest(view,url,null,useImageCaching)
    }

    /**
     * Only URLs that JSONParserKt turns into a Creator download URL pair are intercepted, using
     * the pair's rebuilt URL and headers; any other URL returns null so the WebView loads it
     * itself.
     */
    fun interceptWebviewUrlandTransformRequest(view: WebView, url: String, currentApplication: ZCApplication?,useImageCaching: Boolean): WebResourceResponse? {
        JSONParserKt.getCreatorFileDownloadUrlPair(url, currentApplication)?.let {
            return interceptWebviewUrlRequest(view,it.toURLString(),it.headers,useImageCaching)
        }
        return null
    }

    /**
     * Serves a WebView request from the local caches when possible, or fetches it with Creator
     * authentication. Returns null when any exception is thrown, in which case the WebView falls
     * back to its own loading.
     */
    fun interceptWebviewUrlRequest(view: WebView,
                                   url: String,
                                   headers:Map<String,String>?,
                                   useImageCaching: Boolean):WebResourceResponse? {
        try {
            var inputStream: InputStream? = null
            var authToken: String? = null
            // Summary images from DownloadFileFromMig.do are served straight from StorageUtil's
            // stored copy when image caching is on and a copy exists.
            if (useImageCaching && url.contains("DownloadFileFromMig.do")) {
                val imageStream =
                    StorageUtil.getSummaryImageFileInputStreamIfAvailable(view.context,
                        URL(url), "",false)
                if (imageStream != null) return WebResourceResponse("", "", imageStream)
            }

            // Audio and video saved earlier by handleWebviewAudioVideoRequest are stored under
            // their filepath name, so a name found here can be answered from disk without a
            // network call.
            val creatorMediaFileName = getFileNameFromCreatorUrl(url,false)
            if (!creatorMediaFileName.isNullOrBlank()) {
                val cacheDir = getWebViewFileCacheDir(view.context)
                val storedFile = File(cacheDir,creatorMediaFileName)
                // The name comes from the URL, so it is resolved and checked to lie inside the
                // cache directory before it is opened.
                if (isFileInsideDir(cacheDir, storedFile) && storedFile.exists()) {
                    return getWebResourceResponseForAudioVideoRequest(storedFile)
                }
            }
            // With OAuth the header is the Zoho-oauthtoken scheme followed by the current access
            // token; otherwise the user's auth token is used, which may be null.
            authToken = if (ZOHOCreator.oAuthImplementationEnabled) "Zoho-oauthtoken ${ZOHOCreator.getZCOAuthHelper()?.accessToken}" else {
                val zohoUser = ZOHOCreator.getZohoUser(true)
                zohoUser?.authToken
            }
            val imageUrl = URL(url)
            val connection = imageUrl.openConnection() as HttpURLConnection
            // Authorization is sent only to Creator live or export URLs and to the contacts
            // domain; other hosts get no token.
            if (isCreatorUrl(url) || url.contains("//${ZOHOCreator.getContactsDomain()}/")) {
                connection.setRequestProperty("Authorization", authToken)
            }
            connection.setRequestProperty("User-Agent", ZOHOCreator.getUserAgentString())
            ZOHOCreator.getBuildConfiguration()?.let { connection.setRequestProperty("AGENT-TYPE", it.agentType) }
            // Caller headers are set last, and setRequestProperty replaces a value, so a caller
            // header of the same name overrides the defaults above.
            if (headers != null) {
                for ((key, value) in headers) {
                    connection.setRequestProperty(key, value)
                }
            }
            connection.connect()
            // For summary images the body is saved by StorageUtil and the response reads from the
            // stored copy.
            if (useImageCaching && url.contains("DownloadFileFromMig.do")) {
                inputStream = StorageUtil.storeSummaryImageFromInputStreamAndGetFileInputStream(
                        view.context, connection,"",false)
            }
            // Also reached when image storage returned null, so the raw network stream is used as
            // a fallback.
            if (inputStream == null) {
                inputStream = connection.inputStream
                // An audio or video body is copied to disk, and the response then reads from that
                // file, so the network stream is closed and the connection dropped here.
                val response =
                    handleWebviewAudioVideoRequest(view.context, connection,inputStream)
                if (response != null) {
                    try {
                        inputStream.close()
                    } catch (e: IOException) {
                        android.util.Log.e("UtilKt", e.message ?: "")
                    }
                    connection.disconnect()
                    return response
                }
            }
            return WebResourceResponse("", "", inputStream)
        } catch (e: Exception) {
            android.util.Log.e("", e.toString())
        }
        // Reached only after an exception was logged.
        return null
    }

    /**
     * Built from the application context, so the manager is not tied to any activity's lifecycle.
     */
    fun getGlideRequestManager(context: Context): RequestManager {
        glide?.let {
            return it
        }
        val glideRequestManager = Glide.with(context.applicationContext)
        glide = glideRequestManager
        return glideRequestManager
    }

    /**
     * Returns null for a null or blank URL. URLs that are neither Creator nor contacts URLs get
     * Glide's default headers, and any caller headers are dropped for them. The headers are also
     * turned into a request-cache key that ZCGlideUrl carries along with the URL.
     */
    fun getGlideUrl(fileUrl: String?,headers: Map<String, String>? = null): GlideUrl? {
        if (fileUrl.isNullOrBlank()) return null
        val glideHeaders = if (!isCreatorUrl(fileUrl) && !fileUrl.contains("//${ZOHOCreator.getContactsDomain()}/")) Headers.DEFAULT else getGlideHeaderWithAuthForCreatorRequest(headers)
        val ownerIdFileNameStr = ZOHOCreator.getHeadersValueKeyForRequestCache(headers)
        return ZCGlideUrl(fileUrl, glideHeaders,ownerIdFileNameStr)
    }

    /**
     * Rebuilds the URL string from the pair and passes its headers through.
     */
    fun getGlideUrl(urlPair: URLPair): GlideUrl? {
        return getGlideUrl(urlPair.toURLString(),urlPair.headers)
    }

    /**
     * Adds the user agent, a lazily built Authorization value, the build's agent type when one is
     * configured, and then the caller's headers. LazyHeaders evaluates the header factory when the
     * headers are first read, not when they are built here.
     */
    private fun getGlideHeaderWithAuthForCreatorRequest(headers: Map<String, String>?): LazyHeaders {
        val headersBuilder = LazyHeaders.Builder()
        headersBuilder.apply {
            addHeader("User-Agent", ZOHOCreator.getUserAgentString())
            addHeader("Authorization", LazyAuthorizationHeaderFactory)
            ZOHOCreator.getBuildConfiguration()?.let { addHeader("AGENT-TYPE", it.agentType) }
            if (headers != null) {
                for ((key, value) in headers) {
                    addHeader(key, value)
                }
            }
        }
        return headersBuilder.build()
    }


    /**
     * Covers only Creator live and export URLs; the contacts domain is tested separately by each
     * caller.
     */
    private fun isCreatorUrl(fileUrl: String?): Boolean {
        return ZOHOCreator.isCreatorLiveUrl(fileUrl) || ZOHOCreator.isCreatorExportUrl(fileUrl)
    }

    /**
     * Stops at once when the storage permission check returns false; the permission callback is
     * given the same URL pair and flag. Otherwise an access token is fetched first, and its
     * callback carries on with the download.
     */
    fun downloadCreatorFile(context:Activity,urlPair: URLPair,isGeneratedFileUrl: Boolean) {
        val permissionRequestCallback = DownloadCreatorFilePermissionCallback(context,urlPair,isGeneratedFileUrl)
        if (!AppPermissionsUtil.checkAppPermission(context, null, AppPermissionsUtil.PERMISSION_TYPE_STORAGE, 211, true, false, null,
                        permissionRequestCallback)) {
            return
        }
        AccessTokenFetchTask.getAccessToken(DownloadCreatorFileTokenCallback(urlPair,context,isGeneratedFileUrl))
    }

    fun showConnectionsInApplication(activity: AppCompatActivity, zcApplication: ZCApplication) {
        ConnectionsHandler(activity, zcApplication).showConnectionsInApplication()
    }

    /**
     * Returns null when no form module helper is registered with ZCBaseDelegate.
     */
    fun getConnectionFormHelper(activity: AppCompatActivity,zcApplication: ZCApplication,connection:ZCConnection, zcConnectionForm:ZCConnectionForm,connectionFormClientHelper: ConnectionFormClientHelper): ConnectionFormHelper? {
        val formModuleHelper = ZCBaseDelegate.getHelper(FormModuleUIHelper::class.java)
        return formModuleHelper?.getConnectionFormHelper(activity,zcApplication,connection,zcConnectionForm,connectionFormClientHelper)
    }

    /**
     * The when has no else branch, so adding a new environment constant stops this from compiling
     * until it is mapped.
     */
    fun getEnvironmentDisplayName(context: Context, environment: ZCEnvironment): String {
        val stringId = when (environment) {
            ZCEnvironment.DEVELOPMENT -> R.string.ui_label_environment_development
            ZCEnvironment.STAGE -> R.string.ui_label_environment_stage
            ZCEnvironment.PRODUCTION -> R.string.ui_label_environment_production
        }
        return context.getString(stringId)
    }

    /**
     * Builds a ripple in the given color over selectedDrawable. With hasStroke a white oval mask
     * keeps the ripple inside a circle. Without it the mask is null, so the ripple follows
     * selectedDrawable's own shape, or is unbounded when that is also null.
     */
    fun getCircleSelector(color:Int, hasStroke:Boolean, selectedDrawable: Drawable?): Drawable {
        val gradientDrawableToMask: GradientDrawable?
        gradientDrawableToMask = if (hasStroke) getGradientDrawable(Color.WHITE,GradientDrawable.OVAL,0) else null
        return RippleDrawable(
                ColorStateList.valueOf(color),
                selectedDrawable,
                gradientDrawableToMask
        )
    }

    /**
     * The black rectangle is used only as a mask, so the rounded corners clip the ripple; the
     * mask's color is not drawn.
     */
    fun getRoundedSelector(color:Int,cornerRadius:Int,drawable: Drawable?): Drawable {
        return RippleDrawable(
               ColorStateList.valueOf(color),
                drawable,
                getGradientDrawable(Color.BLACK,GradientDrawable.RECTANGLE,cornerRadius)
        )
    }

    /**
     * Builds a filled shape with one corner radius in pixels; the radius only shows on a RECTANGLE
     * shape.
     */
    fun getGradientDrawable(color:Int,shape:Int,cornerRadius:Int): GradientDrawable {
        return GradientDrawable().apply {
            setShape(shape)
            setCornerRadius(cornerRadius.toFloat())
            setColor(color)
            mutate()
        }
    }


    /**
     * Same as the single-radius version, but with separate radii for each corner.
     */
    fun getRoundedSelector(color:Int,cornerRadiusPx:FloatArray,drawable: Drawable?): Drawable {
        return RippleDrawable(
                ColorStateList.valueOf(color),
                drawable,
                getGradientDrawable(Color.BLACK,GradientDrawable.RECTANGLE,cornerRadiusPx)
        )
    }


    fun getGradientDrawable(color:Int,shape:Int,cornerRadiusPx:FloatArray): GradientDrawable {
        return GradientDrawable().apply {
            setShape(shape)
            // GradientDrawable reads the array as x and y radius pairs for top-left, top-right,
            // bottom-right and bottom-left, so it needs eight values.
            cornerRadii = cornerRadiusPx
            setColor(color)
            mutate()
        }

    }

    /**
     * Uses legacy mode from Android N on, so the result matches the older single-argument parsing
     * used below that version.
     */
    fun stringFromHtml(html: String?): Spanned{
        val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
        return result
    }

    /**
     * Read from the system resources, so this is the device-wide setting and not any scale applied
     * to the app's own configuration.
     */
    fun getDeviceFontScale():Float {
        return Resources.getSystem().getConfiguration().fontScale;
    }

    /**
     * Copies an audio or video response body into the WebView cache directory and returns a
     * response that reads the saved file. Any other content type, or a missing one, returns null
     * and leaves the stream unread.
     */
    @Throws(FileNotFoundException::class)
    fun handleWebviewAudioVideoRequest(context: Context,urlConnection: HttpURLConnection,inputStream: InputStream): WebResourceResponse? {
        val mimeType = urlConnection.contentType
        if (mimeType != null && (mimeType.contains("audio/") || mimeType.contains("video/"))) {
            val cacheDir = getWebViewFileCacheDir(context)
            if (!cacheDir.exists()) cacheDir.mkdir()
            val originUrl = urlConnection.url
            // Uses the filepath name from the final URL's query when it stays inside the cache
            // directory; otherwise the current time in milliseconds is used as the name.
            var fileName = getFileNameFromCreatorUrlQueryString(originUrl.query,false)
                ?.takeIf { isFileInsideDir(cacheDir, File(cacheDir, it)) }
                ?: System.currentTimeMillis().toString()
            val originalGeneratedFile = File(cacheDir,fileName)
            // The body is first written under a time-prefixed temporary name, so a half-written
            // file is never served under the real name.
            fileName = "${System.currentTimeMillis()}_$fileName"
            val cacheFile = File(cacheDir,fileName)
            var stream: FileOutputStream? = null
            try {
                stream = FileOutputStream(cacheFile)
                val buffer = ByteArray(0x2000)
                while (true) {
                    val read = inputStream.read(buffer)
                    if (read == -1) break
                    stream.write(buffer, 0, read)
                    // Checked after each chunk: if a file with the real name appears, whether it
                    // was there before or another request finished it first, the partial copy is
                    // dropped and that file is used.
                    if (originalGeneratedFile.exists()) {
                        stream.close()
                        StorageUtil.deleteFile(cacheFile)
                        break
                    }
                }
            } catch (e: Exception) {
                android.util.Log.e("UtilKt",e.message?:"Unable to download file in webview..")
                // On a read or write failure the partial file is deleted, so the rename below has
                // nothing to move.
                StorageUtil.deleteFile(cacheFile)
            } finally {
                try {
                    stream?.close()
                } catch (e: IOException) {
                    android.util.Log.e("UtilKt", e.message ?: "")
                }
                // A completed copy replaces the real name. When renameTo fails, the temporary file
                // stays behind and is only removed by the size-based cleanup.
                if (cacheFile.exists()) {
                    //Rename the cache file as original name after completion of caching (Overrite the generated file if same name exists).
                    cacheFile.renameTo(originalGeneratedFile)
                }
            }
            // Null is returned when neither the copy nor an earlier file is present under the real
            // name.
            if (originalGeneratedFile.exists()) {
                return getWebResourceResponseForAudioVideoRequest(originalGeneratedFile)
            }
        }
        return null
    }

    /**
     * Streams the whole file with its length passed to WebViewResponseStream. The accept-ranges
     * header tells the WebView's media player that byte-range requests are supported.
     */
    @Throws(FileNotFoundException::class)
    fun getWebResourceResponseForAudioVideoRequest(cacheFile: File): WebResourceResponse {
        val webResponse = WebResourceResponse("", "", WebViewResponseStream(FileInputStream(cacheFile),cacheFile.length().toInt()))
        val headers: MutableMap<String, String> = HashMap()
        headers.put("accept-ranges", "bytes")
        webResponse.setResponseHeaders(headers)
        return webResponse
    }

    /**
     * The directory is not created here; handleWebviewAudioVideoRequest creates it when it is
     * first needed.
     */
    fun getWebViewFileCacheDir(context: Context): File {
        return File(context.cacheDir,"webview_temp_files")
    }

    /**
     * Trims webview_temp_files in the background on GlobalScope, so the work outlives the caller
     * and nothing waits for it. Only the directory's existence is checked on the calling thread.
     */
    fun deleteWebviewCacheFilesIfSizeExceeds(context: Context) {
        val tempFilesDir = getWebViewFileCacheDir(context)
        if (tempFilesDir.exists()) {
            GlobalScope.launch {
                val files = tempFilesDir.listFiles()
                var folderSize = 0f
                if (files != null) {
                    for (i in files.indices) {
                        folderSize += files[i].length()
                    }
                    val fileListLength = files.size
                    //(Skipping the deletion if total size of the temp_files_folder < 100mb and file count < 40).
                    if (folderSize > 100000000f || fileListLength > 40) {
                        //Delete older files first.
                        files.sortBy { it.lastModified() }
                        // The sorted copy lets the oldest file always be removed from the front of
                        // the list.
                        val listOfOldFiles = mutableListOf(*files)
                        var deletedFileSize = 0f
                        // Keeps deleting the oldest file while the folder is over 100,000,000
                        // bytes or holds more than 40 files. It stops once more than 40,000,000
                        // bytes have been deleted in this pass. Example: 30 files of 5,000,000
                        // bytes (150,000,000 total) lose nine files, 45,000,000 bytes, and the
                        // folder is left at 105,000,000 bytes until the next call.
                        while (folderSize > 100000000f || listOfOldFiles.size > 40) {
                            // The cap is tested before each deletion, so the last file removed can
                            // carry the total past 40,000,000 bytes.
                            if (deletedFileSize <= 40000000f && listOfOldFiles.isNotEmpty()) {
                                val previousDeletedSize = deletedFileSize
                                listOfOldFiles.let {
                                    if (it.isEmpty()) return@let
                                    val file = listOfOldFiles[0]
                                    deletedFileSize += file.length()
                                    StorageUtil.deleteFile(file)
                                }
                                // Subtracts only the size of the file just deleted, since
                                // deletedFileSize holds the running total.
                                folderSize -= deletedFileSize - previousDeletedSize
                                listOfOldFiles.removeAt(0)
                            } else break
                        }
                    }
                }
            }
        }

    }

    /**
     * Only the text after the first question mark is treated as the query; a URL without one
     * returns null.
     */
    fun getFileNameFromCreatorUrl(creatorFileUrl: String,isNeedToExtractNameFromGeneratedFile:Boolean): String? {
        if (creatorFileUrl.contains("?")) {
            val queryString = creatorFileUrl.substring(creatorFileUrl.indexOf("?") + 1)
            return getFileNameFromCreatorUrlQueryString(queryString,isNeedToExtractNameFromGeneratedFile)
        }
        return null
    }

    /**
     * Reads the openAsPopup intent extra; a missing intent or extra counts as false.
     */
    fun isActivityOpenedAsPopup(activity: Activity): Boolean {
        return activity.intent?.getBooleanExtra("openAsPopup", false) ?: false
    }

    /**
     * The activity must be an AppCompatActivity, or the cast throws. The result is false when no
     * page module helper is registered.
     */
    fun canExecuteOpenUrlInIframeFromPopup(activity: Activity, linkName:String?,projectName:String?,appName:String?,isDefaultApp:Boolean): Boolean {
        val pageModuleUIHelper = ZCBaseDelegate.getHelper(PageModuleUIHelper::class.java)
        return pageModuleUIHelper?.canExecuteOpenUrlInIframeFromPopup((activity as AppCompatActivity),linkName,projectName,appName,isDefaultApp) ?: false
    }

    /**
     * Decodes the resource as a bitmap on each call, so placeholderRes must be a bitmap resource
     * and not a vector drawable.
     */
    fun getDefaultPlaceholderCircularDrawable(context: Context, placeholderRes:Int = R.drawable.ic_imageplaceholder): RoundedBitmapDrawable {
        return RoundedBitmapDrawableFactory.create(context.resources,BitmapFactory.decodeResource(context.resources, placeholderRes)).apply {
            setAntiAlias(true)
            isCircular = true
        }
    }

    /**
     * Both removals run asynchronously with no callback, so cookies may still exist for a short
     * time after sign-out returns.
     */
    private fun clearWebViewCookies() {
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(null)
        cookieManager.removeSessionCookies(null)
    }

    /**
     * Returns true when the text parses as either a JSON object or a JSON array; null, blank text,
     * and bare values such as numbers or quoted strings give false.
     */
    fun isValidJSON(json:String?):Boolean {
        if (json.isNullOrBlank()) {
            return false
        }
        try {
            JSONObject(json)
        } catch (ex : JSONException) {
            try {
                JSONArray(json)
            } catch (ex1 : JSONException) {
                return  false
            }
        }
        return true
    }

    /**
     * The difference between the real display height and the usable height. Example: 2400 minus
     * 2274 gives 126 pixels. It is 0 when the navigation bar sits at the side or is hidden.
     */
    fun getNavigationBarHeightFromDisplay(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val size = Point()
        val realSize = Point()
        display.getRealSize(realSize)
        display.getSize(size)
        return realSize.y - size.y
    }

    /**
     * Called with the pair the user picked in showAlertDialogForShowingOptions.
     */
    interface OnOptionClickedListener {
        fun onOptionClick(valueAndIcon:ValueAndIconPair)
    }

    /**
     * The adapter is given with a null listener, and the item listener is set on the dialog's list
     * view after create(), so AlertOptionClickListener receives the items and the dialog along
     * with the callback.
     */
    fun showAlertDialogForShowingOptions(context: Context, items:List<ValueAndIconPair>,optionClickedListener: OnOptionClickedListener) {
        val builder = AlertDialog.Builder(context)
        builder.setAdapter(OptionsDialogListAdapter(context,items.toMutableList()), null)
        builder.setNegativeButton(context.getString(R.string.ui_label_cancel), null)
        val alertDialog = builder.create()
        ZCBaseUtil.customizeTextInAlertDialog(alertDialog, context)
        alertDialog.getListView().setOnItemClickListener(AlertOptionClickListener(optionClickedListener,items,alertDialog))
        alertDialog.show()
    }

    /**
     * Fixed types cover script, font and SVG extensions; any other extension is looked up in the
     * platform MimeTypeMap, which can return null.
     */
    fun getMimeType(url: String?): String? {
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        return when (extension) {
            "js" -> {
                "text/javascript"
            }
            "woff" -> {
                "application/font-woff"
            }
            "woff2" -> {
                "application/font-woff2"
            }
            "ttf" -> {
                "application/x-font-ttf"
            }
            "eot" -> {
                "application/vnd.ms-fontobject"
            }
            "svg" -> {
                "image/svg+xml"
            }
            else -> {
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            }
        }
    }

    /**
     * Reads from a private preferences file by name; a missing key returns the given default.
     */
    fun getIntFromPreferences(context:Context,prefName:String,key:String,default:Int):Int {
        val preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        return preferences.getInt(key,default)
    }

    fun getLongFromPreferences(context: Context,prefName: String,key: String,default:Long):Long {
        val preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        return preferences.getLong(key,default)
    }

    /**
     * Uses commit, so the write finishes before this returns and blocks the caller for that time,
     * unlike the apply calls used during sign-out.
     */
    fun putIntToPreferences(context: Context,prefName: String,key: String,value:Int) {
        val preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        preferences.edit().putInt(key,value).commit()
    }

    /**
     * Points inside zc_media_files_cache in the files directory, which deleteStoredFiles clears
     * through StorageUtil at sign-out. The result ends with a separator, so callers can append a
     * file name directly.
     */
    fun getMediaCapturePathForWebview(context: Context): String {
        return context.filesDir.toString() + File.separator + "zc_media_files_cache" + File.separator + "webview_captured_media" + File.separator
    }
}
