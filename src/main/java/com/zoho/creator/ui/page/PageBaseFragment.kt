/*
 * Base for page screens that nest inside one another, forming a tree in which each page keeps its
 * embedded child pages and the inline report views it hosts. Many operations start from the root
 * found through parent links and walk that tree: back-press handling, iframe lookup by target
 * name, embed index numbering, iframe name collection and web view teardown. Initial loading
 * completion is passed up the tree, so a parent finishes only once all its embedded pages have.
 * The fragment also answers WebView geolocation and video or audio capture prompts, queuing them
 * while a permission dialog is pending and replaying them from onRequestPermissionsResult. It also
 * starts location updates for map views, prints pages and forwards file chooser results.
 */
package com.zoho.creator.ui.page

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.ui.base.AppPermissionsUtil
import com.zoho.creator.ui.base.InlineFragment
import com.zoho.creator.ui.base.MCLocation
import com.zoho.creator.ui.base.PrintPDFActionParams
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.ZCToast
import com.zoho.creator.ui.base.interfaces.PageModuleUIHelper
import com.zoho.creator.ui.base.interfaces.report.InlineReportHelper
import com.zoho.creator.ui.base.interfaces.report.ZCViewInterface
import com.zoho.creator.ui.base.storage.StorageManager
import com.zoho.creator.zml.android.util.CustomWebChromeClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

abstract class PageBaseFragment : InlineFragment(), InlineReportHelper, CustomWebChromeClient.WebChromeClientHelper {
    /**
     * Inline report views registered through addZCViewInterface, in order of registration; the
     * list is created on the first registration.
     */
    private var zcViewInterfaces: MutableList<ZCViewInterface>? = null
    /**
     * The view set by bulk action mode or by setCurrentZCViewInteface; a back press hands control
     * to its fragment and then clears it.
     */
    private var currentZCViewInterface: ZCViewInterface? = null

    /**
     * Embedded child pages added through addInlinePage; every tree walk in this class visits them
     * in the order they were added.
     */
    private var pageBaseFragments: MutableList<PageBaseFragment>? = null

    /**
     * Next index handed out by getEmbedViewIndex; when a root page is found, only the root's
     * counter is used.
     */
    private var embedViewIndex = 0
    /**
     * Chrome client that started a file chooser; onActivityResult forwards the chooser's result to
     * it.
     */
    private var currentFileChooserChromeClient: WebChromeClient? = null
    /**
     * Helper built by getIframeHelperInstanceKeyForPopupOpenUrl and also stored as a user object
     * under its toString key; onResume and onDestroyView remove that entry and drop this
     * reference.
     */
    private var iframeHelperForPopup: IframeHelperForPopup? = null

    /**
     * Set by askLocationIfNeeded when a map view needs the current location; nothing in this class
     * sets it back to false.
     */
    private var isNeedCurrentLocationToLoadMap = false
    /**
     * Overwritten by each call to showPermissionDialogIfGeolocationEnabled.
     */
    protected var locationPermissionRequestMode = 209

    /**
     * Stored by showPermissionDialogIfGeolocationEnabled so that a granted 209 result can restart
     * location updates with the same flag.
     */
    private var isActivityOnLoadBooleanValueForMCLocation = true
    private var locationListenerInterface: MCLocation.MCLocationListener? = null
    /**
     * Assigned only after the location permission check passes.
     */
    internal var mLocation: MCLocation? = null

    // WebView geolocation permission request — processed when onRequestPermissionsResult fires
    private val pendingGeolocationPermissionCallbacks: MutableList<Pair<GeolocationPermissions.Callback?, String?>>
            by lazy { mutableListOf() }

    /**
     * Passed as the retain argument of every geolocation callback; nothing here changes it from
     * false, so the WebView is told not to keep the answer beyond the page.
     */
    private var retainGeolocationPermissionByDefault = false

    /**
     * True when either the activity's custom dialog code or its app permission code equals one of
     * the WebView request codes 212, 213 or 214; both WebView handlers queue their work while this
     * holds.
     */
    private fun isPermissionDialogShowing() =
        mActivity.currentCustomDialogPermissionRequestCode == 212 ||
        mActivity.appPermissionCode == 212 ||
        mActivity.currentCustomDialogPermissionRequestCode == 213 ||
        mActivity.appPermissionCode == 213 ||
        mActivity.currentCustomDialogPermissionRequestCode == 214 ||
        mActivity.appPermissionCode == 214

    /**
     * Uses the same trailing arguments as the location check in
     * onGeolocationPermissionsShowPrompt; its Boolean result decides whether a capture resource is
     * granted now or the request is queued.
     */
    private fun checkPermissionForWebview(permissionType: Int, requestCode: Int) =
        AppPermissionsUtil.checkAppPermission(mActivity, this, permissionType, requestCode, true, false, null, null)

    /**
     * Called only once location permission has been reported granted.
     */
    private fun enableGPSIfNotEnabled() {
        mActivity.initializeMCLocation()?.enableGPSIfNotEnabled()
    }


    protected fun isActivityOnLoadBooleanValueForMCLocation() =
            isActivityOnLoadBooleanValueForMCLocation

    /** The page shown, which the toolbar prints; null for an HTML snippet of a ZML page. */
    abstract fun getPageComponent(): ZCComponent?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A page on a screen of its own offers print and PDF in the toolbar, as a report offers
        // its History there; a page embedded in another page does not.
        setHasOptionsMenu(getParentPageFragment() == null)
    }

    /**
     * Items are added only when getPageComponent is non-null, so an HTML snippet gets no print or
     * PDF entries even when the options menu is on.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (getPageComponent() != null) {
            menu.add(Menu.NONE, R.id.page_print, Menu.NONE, R.string.ui_label_print).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            menu.add(Menu.NONE, R.id.page_pdf, Menu.NONE, R.string.ui_label_pdf).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }
    }

    /**
     * Print and PDF go through the page module's print helper (PagePrintHelper): the page is
     * loaded again off the main thread, then handed to the system's print manager as a print job,
     * for a printer or, for PDF, for the system to save it as a PDF file.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val component = getPageComponent()
        // Other items, or a page with no component, go to the default handling.
        if ((item.itemId != R.id.page_print && item.itemId != R.id.page_pdf) || component == null) {
            return super.onOptionsItemSelected(item)
        }
        val printHelper = ZCBaseDelegate.getHelper(PageModuleUIHelper::class.java)!!.getComponentPrintHelper(mActivity, this)!!
        // Any item reaching this line that is not page_print is page_pdf.
        val action = if (item.itemId == R.id.page_print) "print" else "pdf"
        // The work runs in lifecycleScope, so it is cancelled if the fragment's lifecycle ends
        // before loading completes.
        lifecycleScope.launch {
            // Only ZCException is caught and returned as a value; other exceptions are not caught
            // here. Loading runs on IO and the outcome is inspected back on the main thread.
            val error = withContext(Dispatchers.IO) {
                try {
                    printHelper.loadComponentForPrintPDFAction(component)
                    null
                } catch (e: ZCException) {
                    e
                }
            }
            if (error != null) {
                // On failure a long toast is shown and no print job is started.
                ZCToast.makeText(mActivity, error.message ?: "", android.widget.Toast.LENGTH_LONG).show()
            } else {
                printHelper.doPrintPDFAction(component, PrintPDFActionParams(action, component.componentName, null, null, null, false), null)
            }
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // Coming back from the popup, the helper's global entry is removed and each URL the helper
        // holds is loaded into the iframe with the given window name.
        iframeHelperForPopup?.let { iframeHelper ->
            ZCBaseUtil.removeUserObject(iframeHelper.toString())
            iframeHelper.pendingIframeOpenUrls?.forEach {
                ZCPageUtil.findAndLoadUrlInIframe(this, it.openUrlWindowName, it.openUrlValue)
            }
        }
        iframeHelperForPopup = null
    }

    fun addInlinePage(childPageFragment: InlineFragment) {
        // Children that are not PageBaseFragment are ignored; adding the same child twice puts it
        // in the list twice.
        if (childPageFragment is PageBaseFragment) {
            if (pageBaseFragments == null) {
                pageBaseFragments = mutableListOf()
            }
            pageBaseFragments!!.add(childPageFragment)
            // getRootPage, the loading-finished chain and onDestroy's root check all follow this
            // parent link.
            childPageFragment.setParentPageFragment(this)
        }
    }

    protected fun removeEmbedPageFragment(childPageFragment: PageBaseFragment) {
        pageBaseFragments?.remove(childPageFragment)
    }

    /**
     * True when there are no embedded pages; false as soon as any direct child has not finished.
     * Grandchildren are not checked here.
     */
    protected fun isInitialLoadingFinishedInEmbedPages(): Boolean {
        pageBaseFragments?.forEach {
            if (!it.isInitialLoadingFinished) {
                return false
            }
        }
        return true
    }

    override fun setInitialLoadingFinished(isInitialLoadingFinished: Boolean) {
        // True when the new value differs from the stored one, so the block below runs only on a
        // change from not finished to finished, not on repeated true calls.
        val previousStateWasInitialLoadingFinished =
                this.isInitialLoadingFinished != isInitialLoadingFinished
        super.setInitialLoadingFinished(isInitialLoadingFinished)
        if (previousStateWasInitialLoadingFinished && isInitialLoadingFinished) {
            // An unfinished parent re-evaluates all its embedded pages; if all are done it marks
            // itself finished and the same check climbs one more level. Example: root R with
            // children A and B; A finishes first, R sees B unfinished and stays unfinished; when B
            // finishes, R becomes finished and, having no page parent, runs its own
            // onPageInitialLoadingFinished.
            val parentFragmet = parentPageFragment as? PageBaseFragment
            parentFragmet?.let {
                if (it != this && !it.isInitialLoadingFinished) {
                    it.onChildPageFragmentInialLoadingFinished()
                    return
                }
            }
            // Reached when there is no page parent or the parent has already finished; the page
            // then runs its own pending open URL action.
            onPageInitialLoadingFinished()
        }
    }

    private fun onChildPageFragmentInialLoadingFinished() {
        // Marks this page finished only when every direct embedded page is.
        setInitialLoadingFinished(isInitialLoadingFinishedInEmbedPages())
    }

    abstract fun onScriptOpenUrlExecuted(openUrlIntent: Intent)

    private fun onPageInitialLoadingFinished() {
        executePendingOpenUrlAction()
    }

    /**
     * Runs each direct child's action; the child's implementation decides whether to go further
     * down.
     */
    protected fun executePendingOpenUrlsInChildPages() {
        pageBaseFragments?.forEach {
            it.executePendingOpenUrlAction()
        }
    }

    /**
     * Called when this page's initial loading finishes and from
     * executePendingOpenUrlsInChildPages.
     */
    abstract fun executePendingOpenUrlAction()

    /**
     * Returns the root page fragment, or null if the given fragment is not a page.
     */
    fun getRootPage(startPageFragment: InlineFragment): PageBaseFragment? {
        // Recurses up the parent links; a parent that is not a PageBaseFragment ends the climb
        // with null.
        return if (startPageFragment !is PageBaseFragment) {
            null
        } else {
            val pageBaseFragment = startPageFragment as PageBaseFragment
            val parentFragment = pageBaseFragment.getParentPageFragment()
            if (parentFragment != null) {
                getRootPage(parentFragment)
            } else {
                pageBaseFragment
            }
        }
    }

    override fun setCurrentZCViewInteface(
            currentZCViewInterface: ZCViewInterface?
    ) {
        this.currentZCViewInterface = currentZCViewInterface
    }

    /**
     * Entering bulk mode disables report actions on every other registered view, and leaving it
     * re-enables them and clears the current view. The view that changed mode is never touched
     * here.
     */
    override fun onBulkActionModeChange(
            isBulkActionModeEnabled: Boolean, bulkActionEnabledZCViewInterface: ZCViewInterface
    ) {
        if (isBulkActionModeEnabled) {
            currentZCViewInterface = bulkActionEnabledZCViewInterface
        } else {
            currentZCViewInterface = null
        }
        zcViewInterfaces?.let {
            val length = it.size
            for (i in 0 until length) {
                val zcvi = it[i]
                if (zcvi != bulkActionEnabledZCViewInterface) {
                    zcvi.setEnableStateForReportActions(!isBulkActionModeEnabled)
                }
            }
        }
    }

    protected fun clearZCViewInterfaces() {
        zcViewInterfaces?.clear()
    }

    override fun addZCViewInterface(zcviewInterface: ZCViewInterface) {
        if (zcViewInterfaces == null) {
            zcViewInterfaces = mutableListOf()
        }
        zcViewInterfaces!!.add(zcviewInterface)
    }

    fun clearInlineFragments() {
        pageBaseFragments?.clear()
    }

    private fun getInlineViewInterfaces() = zcViewInterfaces

    /**
     * Always starts from the root, so a back press from any embedded page checks the whole tree.
     */
    fun dispatchOnBackPressed(): Boolean {
        return handleOnBackPressedForInlineReports(getRootPage(this))
    }

    /**
     * Depth first: a page whose current view's fragment is a ZCFragment takes the press, and its
     * current view is cleared so the next press goes further. Otherwise embedded pages are tried
     * in order, and the first that takes the press stops the search. A current view whose fragment
     * is not a ZCFragment stays set and is skipped.
     */
    private fun handleOnBackPressedForInlineReports(startPageFragment: PageBaseFragment?): Boolean {
        return if(startPageFragment == null) {
            false
        } else {
            val currectZCViewInterface = startPageFragment.currentZCViewInterface
            if(currectZCViewInterface != null) {
                val fragmentInstance = currectZCViewInterface.fragment
                if(fragmentInstance is ZCFragment) {
                    fragmentInstance.interceptBackPressed()
                    startPageFragment.setCurrentZCViewInteface(null)
                    return true
                }
            }
            startPageFragment.pageBaseFragments?.forEach {
                if(handleOnBackPressedForInlineReports(it)) {
                    return true
                }
            }
            false
        }
    }

    /**
     * Checks the given fragment's target names, then searches this page's embedded pages, each
     * acting as both receiver and argument of the recursive call. The first match in depth-first,
     * addition order wins; null when none matches. Only an HTMLPageFragment can match.
     */
    fun getTargetIframeContainer(
        pageBaseFragment: PageBaseFragment?, targetName: String
    ): HTMLPageFragment? {
        if (pageBaseFragment is HTMLPageFragment) {
            val htmlPageFrgmnt = pageBaseFragment as HTMLPageFragment?
            val targetNames = htmlPageFrgmnt!!.getTargetNamesList()
            if (targetNames != null) {
                for (name in targetNames) {
                    if (name == targetName) {
                        return pageBaseFragment
                    }
                }
            }
        }
        pageBaseFragments?.forEach {
            val targetIframeContainerFound = it.getTargetIframeContainer(it, targetName)
            if (targetIframeContainerFound is HTMLPageFragment) {
                return targetIframeContainerFound
            }
        }
        return null
    }

    /**
     * Checks for app permissions and asks the location to start the service if currentLocation
     * is set as true for MAP
     */
    protected fun askLocationIfNeeded(isActivityOnLoad: Boolean) {
        // One map view without a custom location is enough; the scan stops at the first one.
        val zcViewInterfaces = getInlineViewInterfaces()
        zcViewInterfaces?.let {
            for (i in it.indices) {
                if (it[i].zcComponent != null && ZCComponentType.MAP == it[i].zcComponent.type &&
                    !it[i].zcComponent.isCustomLocation
                ) {
                    isNeedCurrentLocationToLoadMap = true
                    break
                }
            }
        }
        if (isNeedCurrentLocationToLoadMap) {
            // The listener is built from the same view list and handed to startLocationUpdates
            // once permission is granted.
            locationListenerInterface = AskLocationIfNeededListener(this, zcViewInterfaces)
            showPermissionDialogIfGeolocationEnabled(
                209,
                isActivityOnLoad
            )
        }
    }

    /**
     * Handles permission results for the map location request and for
     * geolocation, camera and audio requests coming from WebViews.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every entry must be granted; an empty results array counts as granted, because all over
        // no elements is true.
        val isGranted =
            grantResults.all { result -> result == PackageManager.PERMISSION_GRANTED }

        when (requestCode) {
            // Code 209: on grant, the same check is repeated, now passing, so location updates
            // start with the stored on-load flag. On denial, each map view not using a custom
            // location gets setMapListeners called instead.
            209 -> {
                if(isGranted) {
                    showPermissionDialogIfGeolocationEnabled(
                        209,
                        isActivityOnLoadBooleanValueForMCLocation()
                    )
                } else {
                    getInlineViewInterfaces()?.let {
                        for (i in it.indices) {
                            if (it[i].getZCComponent().type == ZCComponentType.MAP &&
                                !it[i].getZCComponent().isCustomLocation
                            ) {
                                it[i].setMapListeners()
                            }
                        }
                    }

                }
                return
            }
            212 -> {
                // Each queued geolocation callback gets the result. Then the capture requests
                // queued behind the dialog are re-run from a copy, because onPermissionRequest may
                // queue them again.
                pendingGeolocationPermissionCallbacks.forEach { (callback, origin) ->
                    callback?.invoke(origin, isGranted, retainGeolocationPermissionByDefault)
                }
                pendingGeolocationPermissionCallbacks.clear()
                if (isGranted) enableGPSIfNotEnabled()
                val queuedRequests = pendingPermissionRequests.toList()
                pendingPermissionRequests.clear()
                queuedRequests.forEach { request -> onPermissionRequest(request) }
            }
            213,
            214 -> {
                // Requests may be queued again while being processed, so work on a copy
                val requests = pendingPermissionRequests.toList()
                pendingPermissionRequests.clear()
                // 213 and 214 share this handling, so a denial under either code denies every
                // queued capture request, including ones that were waiting on the other code. The
                // geolocation callbacks queued behind the dialog then go through the prompt
                // handler again, which answers them or queues them again.
                requests.forEach { request ->
                    if (isGranted) onPermissionRequest(request) else request.deny()
                }
                val callbacks = pendingGeolocationPermissionCallbacks.toList()
                pendingGeolocationPermissionCallbacks.clear()
                callbacks.forEach { (callback, origin) -> onGeolocationPermissionsShowPrompt(origin, callback) }
            }
            else -> return
        }
    }

    /**
     * Capture requests waiting for a permission result; onPermissionRequest fills the list and
     * onRequestPermissionsResult drains it.
     */
    private val pendingPermissionRequests: MutableList<PermissionRequest> by lazy {
        mutableListOf()
    }

    protected fun showPermissionDialogIfGeolocationEnabled(locationPermissionRequestMode: Int,
                                isActivityOnLoad: Boolean) {

        // Both values are stored before the check. When the check returns false, nothing more
        // happens here; only code 209 is then handled by onRequestPermissionsResult.
        this.locationPermissionRequestMode = locationPermissionRequestMode
        isActivityOnLoadBooleanValueForMCLocation = isActivityOnLoad
        val permissionGranted = AppPermissionsUtil.checkAppPermission(mActivity, this,
            AppPermissionsUtil.PERMISSION_TYPE_LOCATION, locationPermissionRequestMode, true)
        if (permissionGranted) {
            mLocation = mActivity.initializeMCLocation()
            mLocation?.let {
                it.startLocationUpdates(locationListenerInterface, isActivityOnLoad)
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a CustomWebChromeClient receives the result, and the reference is cleared
        // afterwards; a client of any other type stays set.
        currentFileChooserChromeClient?.let {
            if (it is CustomWebChromeClient) {
                it.onActivityResult(requestCode, resultCode, data)
                currentFileChooserChromeClient = null
            }
        }
    }

    override fun onFileChooserIntentStart(webChromeClient: WebChromeClient) {
        currentFileChooserChromeClient = webChromeClient
    }

    override fun onDestroyView() {
        // Child fragments are removed and the counters reset before super, so a recreated view
        // numbers its embedded views from the start again.
        removeChildFragments()
        resetEmbedViewIndex()
        super.onDestroyView()
        iframeHelperForPopup?.let {
            ZCBaseUtil.removeUserObject(it.toString())
        }
        iframeHelperForPopup = null
    }

    private fun removeChildFragments() {
        // childFragmentManager is read only while context is non-null, because androidx throws
        // when an unattached fragment asks for its child manager.
        val ff: FragmentManager? = if(context != null) childFragmentManager else null
        ff?.let {
            val fragments = it.fragments
            if(fragments != null && fragments.size > 0) {
                val fragmentTransaction = it.beginTransaction()
                fragments.forEach { fragment ->
                    fragmentTransaction.remove(fragment)
                }
                // commitAllowingStateLoss lets the removal go through even after state has been
                // saved, which can already be the case when the view is destroyed.
                fragmentTransaction.commitAllowingStateLoss()
            }
        }
    }

    /**
     * Numbering comes from the root's counter, so each embedded view in the tree gets a distinct
     * index; the page's own counter is used only when no root page is found.
     */
    internal fun getEmbedViewIndexForRootPage(): Int {
        val rootPage = getRootPage(this)
        return if(rootPage != null) {
            rootPage.getEmbedViewIndex()
        } else {
            this.getEmbedViewIndex()
        }
    }

    /**
     * Post-increment: the first call returns 0, the next returns 1, and so on until
     * resetEmbedViewIndex.
     */
    private fun getEmbedViewIndex(): Int {
        val index = embedViewIndex
        embedViewIndex++
        return index
    }

    protected fun resetEmbedViewIndex() {
        embedViewIndex = 0
        // viewID lives in the companion object, so resetting it here resets it for every page
        // fragment.
        viewID = 2000
    }

    /**
     * The base implementation only recurses into child fragments that are pages, and overrides can
     * add their own teardown. Without a context, no children are visited.
     */
    protected open fun destroyWebViews() {
        var childFragments: List<Fragment>? = null
        context?.let {
            childFragments = childFragmentManager.fragments
        }
        childFragments?.let {
            if (childFragments!!.size > 0) {
                for (fragment in childFragments!!) {
                    if(fragment is PageBaseFragment) {
                        fragment.destroyWebViews()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the top page of a tree, one without a parent page, deletes the web view cache and
        // captured media files.
        if (getParentPageFragment() == null) {
            ZCBaseUtilKt.deleteWebviewCacheFilesIfSizeExceeds(mActivity)
            ZCPageUtil.deleteCapturedMediaFilesInWebView(mActivity)
        }
    }

    /**
     * Collects iframe names from the page tree, keeps the helper and stores it globally under its
     * toString key, then returns that key; onResume later loads the URLs the helper holds.
     */
    fun getIframeHelperInstanceKeyForPopupOpenUrl(): String {
        val iframeNames = ArrayList<String>()
            addIframeNamesToListForPopupOpenUrl(iframeNames)
            val newHelper = IframeHelperForPopup(iframeNames)
            iframeHelperForPopup = newHelper
            val key = newHelper.toString()
            ZCBaseUtil.setUserObject(key, newHelper)
            return key
    }

    /**
     * The base implementation adds no names of its own, only those added by its embedded pages'
     * implementations, depth first.
     */
    protected open fun addIframeNamesToListForPopupOpenUrl(iframeNamesList: ArrayList<String>) {
        pageBaseFragments?.forEach {
            it.addIframeNamesToListForPopupOpenUrl(iframeNamesList)
        }
    }

    // -------------------------------------------------------------------------
    // Geolocation / permission request overrides (WebView)
    // -------------------------------------------------------------------------

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        // Callbacks are queued while any WebView permission dialog (212, 213, 214) is pending or
        // location permission is not yet granted. Queued callbacks are answered when result 212
        // arrives, or re-run through this method when result 213 or 214 arrives.
        if (isPermissionDialogShowing() ||
            !AppPermissionsUtil.checkAppPermission(
                mActivity, this,
                AppPermissionsUtil.PERMISSION_TYPE_LOCATION,
                212,
                true, false, null, null
            )
        ) {
            callback?.run { pendingGeolocationPermissionCallbacks.add(Pair(this, origin)) }
            return
        }
        // Reached only when no WebView dialog is pending and location permission is granted; GPS
        // is enabled and the origin is allowed.
        enableGPSIfNotEnabled()
        callback?.invoke(origin, true, retainGeolocationPermissionByDefault)
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        val resources = request.resources
        // While a permission dialog is pending the whole request is queued and re-run through this
        // method when result 212, 213 or 214 arrives.
        if (isPermissionDialogShowing()) {
            pendingPermissionRequests.add(request)
            return
        }
        val grantedResources = mutableListOf<String>()
        // Set once any camera or audio resource has been looked at
        var isResourceHandled = false
        // Resources other than video and audio capture are skipped. A failed check drops anything
        // granted so far, queues the whole request and stops, so nothing is granted or denied
        // until result 213 or 214 re-runs it. Example: with [VIDEO, AUDIO], video allowed and
        // audio not, VIDEO is added, then cleared when the audio check fails, and the request
        // waits for 214.
        for (resource in resources) {
            when (resource) {
                PermissionRequest.RESOURCE_VIDEO_CAPTURE -> {
                    isResourceHandled = true
                    if (checkPermissionForWebview(
                            106,
                            213
                        )
                    ) grantedResources.add(resource)
                    else { grantedResources.clear(); pendingPermissionRequests.add(request); break }
                }
                PermissionRequest.RESOURCE_AUDIO_CAPTURE -> {
                    isResourceHandled = true
                    if (checkPermissionForWebview(
                            107,
                            214
                        )
                    ) grantedResources.add(resource)
                    else { grantedResources.clear(); pendingPermissionRequests.add(request); break }
                }
                else -> { }
            }
        }
        // A request that names no video or audio capture resource is denied.
        if (!isResourceHandled) {
            request.deny()
            return
        }
        // Example: [MIDI_SYSEX, VIDEO] with video allowed grants only VIDEO.
        if (grantedResources.isNotEmpty()) request.grant(grantedResources.toTypedArray())
    }

    override fun getFragmentInstance(): Fragment? = this

    override fun getHelperActivity(): Activity = mActivity

    /**
     * Returns the private external media folder for web view captures, creating it if absent;
     * returns null when it cannot be created.
     */
    override fun getMediaCaptureFolderForWebView(): File? {
        val mediaFile =
            StorageManager.externalPrivateStorage.getExternalPrivateDir(
                mActivity,
                ZCBaseUtilKt.getMediaCapturePathForWebview(mActivity)
            )
        if (!mediaFile.exists()) {
            if (mediaFile.mkdirs() == false) {
                return null
            }
        }
        return mediaFile
    }

    companion object {
        // Shared by all page fragments; reset by resetEmbedViewIndex.
        var viewID = 2000
    }
}
