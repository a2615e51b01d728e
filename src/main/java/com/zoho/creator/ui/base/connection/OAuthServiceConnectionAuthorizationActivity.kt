/*
 * Hosts an OAuth authorization page in a WebView and returns what it yields to the caller as an
 * activity result. onCreate reads the application and task info from the intent, themes the
 * screen, configures the web view and loads either the task URL directly or a bundled receiver
 * page wrapping it, depending on the task's handling type. In interception mode the web view
 * client watches navigations for the callback URL on the Creator server and turns its query
 * parameters into JSON. In post-message mode the JavaScript interface hands a message string to
 * onMessageReceived. Valid data from either path reaches onCallbackDataReceived, which sets
 * RESULT_OK and finishes, while popups the page opens are stacked as child web views and destroyed
 * when closed or on destroy.
 */
package com.zoho.creator.ui.base.connection

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.connection.OAuthConnectionAuthorizationTask
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.R
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCToast

import org.json.JSONObject

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class OAuthServiceConnectionAuthorizationActivity: AppCompatActivity(), OAuthMessageHandlingJSInterface.OAuthPostMessageCallback {

    /**
     * Popups taken out of the container by onCloseWindow; each is destroyed at its next page
     * finish or in onDestroy, whichever comes first.
     */
    private val removedWindows = mutableListOf<WebView>()

    private lateinit var mWebView: WebView
    private lateinit var windowContainer: FrameLayout
    private lateinit var titleTextView: ZCCustomTextView
    private lateinit var loadingBar: ProgressBar
    /**
     * Assigned only when both intent extras are present, so code reading it must not run after
     * onCreate returned early.
     */
    private lateinit var authorizationTaskInfo: OAuthAuthorizationTaskInfo

    private val callbackUrlPath = "/userhome/integration/accessToken.jsp"
    /**
     * Read once at construction; isCallbackUri compares it with a URI's encoded authority.
     */
    private val callbackUrlDomain = ZOHOCreator.getCreatorServerDomain()
    /**
     * Lazy because authorizationTaskInfo is assigned in onCreate, after field initialisation; the
     * first read comes from shouldOverrideUrlLoading.
     */
    private val isUrlInterceptionHandlingType by lazy { authorizationTaskInfo.task.handlingType == OAuthConnectionAuthorizationTask.HandlingType.TYPE_INTERCEPTION }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val zcApplication = intent.getParcelableExtra<ZCApplication>("ZC_APPLICATION")
        val authorizationTaskInfo = intent.getParcelableExtra<OAuthAuthorizationTaskInfo>("OAuthUrlInfoForConnection")

        // Both extras are required; if either is missing the activity cancels without setting a
        // layout, so the lateinit views stay uninitialised.
        if(zcApplication != null && authorizationTaskInfo != null){
            this.authorizationTaskInfo = authorizationTaskInfo
            ZCBaseUtil.setTheme(zcApplication.themeColor, this)
            updateStatusBarColor()
            setContentView(R.layout.connections_oauth_authorize_activity_layout)
            windowContainer = findViewById(R.id.webview_container)
            titleTextView = findViewById(R.id.title_textview)
            mWebView = findViewById(R.id.webview)
            loadingBar = findViewById(R.id.loading_bar)
            val closeIcon : View = findViewById(R.id.close_button)
            closeIcon.background = ZCBaseUtilKt.getCircleSelector(ContextCompat.getColor(this, R.color.black_ripple_color),true, null)
            closeIcon.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The close button follows the same path as the back key.
                    onBackPressed()
                }
            })

            /*
            * Tint the progress layers with the theme colour, hide the secondary
            * progress layer and make the background layer transparent.
            * */

            loadingBar.visibility = View.GONE
            val progressDrawable: Drawable? = loadingBar.progressDrawable
            if (progressDrawable is LayerDrawable) {
                val zcThemeColor = ZCBaseUtil.getThemeColor(zcApplication.themeColor, this)
                val progressLayer = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                progressLayer?.colorFilter = PorterDuffColorFilter(zcThemeColor, PorterDuff.Mode.SRC_IN)
                val secondaryProgressLayer = progressDrawable.findDrawableByLayerId(android.R.id.secondaryProgress)
                secondaryProgressLayer?.let { secondaryLayer ->
                    secondaryLayer.colorFilter = PorterDuffColorFilter(zcThemeColor, PorterDuff.Mode.SRC_IN)
                    secondaryLayer.alpha = 0
                    loadingBar.secondaryProgress = 100
                }

                progressDrawable.findDrawableByLayerId(android.R.id.background)?.let { backgroundDrawable ->
                    backgroundDrawable.colorFilter = PorterDuffColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN)
                    if (backgroundDrawable is GradientDrawable) {
                        // A zero-width stroke removes any outline the background shape would draw.
                        backgroundDrawable.setStroke(0, Color.WHITE)
                    }
                }
            }
            applyWebViewSettings(mWebView)
            val task = authorizationTaskInfo.task
            if(task.handlingType == OAuthConnectionAuthorizationTask.HandlingType.TYPE_POST_MESSAGE){
                // Registered before loadUrl because WebView exposes an added interface only to
                // pages loaded after the call.
                mWebView.addJavascriptInterface(OAuthMessageHandlingJSInterface(this), "ZCreatorMobile")
                // Title and auth URL are encoded so each stays a single query parameter of the
                // asset page; an auth URL containing "&" would otherwise split into extra
                // parameters.
                val androidAssetsPageLoadUrl = "file:///android_asset/oauthconnection_postmessage_receiver.html?window_title=${getUrlEncodedValue(authorizationTaskInfo.windowTitle.toString())}&auth_url=${getUrlEncodedValue(task.url)}"
                mWebView.loadUrl(androidAssetsPageLoadUrl)
            }else{
                // Interception mode loads the provider page directly, and the result is caught in
                // shouldOverrideUrlLoading.
                mWebView.loadUrl(task.url)
            }
        }else{
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun applyWebViewSettings(webView: WebView) {
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.loadWithOverviewMode = true
        settings.allowFileAccess = false
        settings.allowContentAccess = false
        settings.javaScriptCanOpenWindowsAutomatically = true
        // With these two settings, window.open from the page reaches onCreateWindow instead of
        // replacing the current page.
        settings.setSupportMultipleWindows(true)
        webView.isFocusable = true
        webView.isFocusableInTouchMode = true
        webView.webChromeClient = mWebChromeClient
        webView.webViewClient = mWebViewClient
    }

    private fun getUrlEncodedValue(value : String) : String{
        var newValue : String = value
        try {
            // A blank value is returned as is, and on an encoding failure the unencoded value is
            // returned. Example: "a b&c" becomes "a+b%26c".
            if (!newValue.isBlank()) {
                val encodedStr: String? = URLEncoder.encode(newValue, "UTF-8")
                if (encodedStr != null) {
                    newValue = encodedStr
                }
            }
        } catch (e: UnsupportedEncodingException) {
        }
        return newValue
    }

    private fun updateStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only API 23 and later go on, since the light status bar flag needs M.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
            val window = window
            val statusBarTitleColor = ContextCompat.getColor(this, R.color.connections_oauth_authrozation_titlebar_color)
            window.statusBarColor = statusBarTitleColor
            val decorView = window.decorView
            // Asks for dark status bar icons over the light title bar colour; this assignment
            // replaces any other visibility flags.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }


    private val mWebViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            loadingBar.visibility = View.VISIBLE
            // The page title fills the header only while it is blank; onReceivedTitle overwrites
            // it when a title arrives.
            if(titleTextView.text.isNullOrBlank()){
                titleTextView.text = view.title
            }
        }
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            loadingBar.visibility = View.GONE
            view?.let {currentWebView ->
                if(removedWindows.contains(currentWebView)){
                    clearCacheAndDestroyWebView(currentWebView)
                    removedWindows.remove(currentWebView)
                }
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            // The substring test runs first, so only URLs holding the callback path are parsed.
            if(isUrlInterceptionHandlingType && url != null && url.contains(callbackUrlPath)){
                val uri = Uri.parse(url)
                if(isCallbackUri(uri)){
                    // Stopping the load and returning true keep the callback page from rendering,
                    // and the activity then finishes with its data.
                    view.stopLoading()
                    onCallbackUrlIntercepted(uri)
                    return true
                }
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            // This request overload has no substring pre-check; isCallbackUri checks the path
            // itself.
            if(isUrlInterceptionHandlingType){
                request.url?.let {uri ->
                    if(isCallbackUri(uri)){
                        view.stopLoading()
                        onCallbackUrlIntercepted(uri)
                        return true
                    }
                }
            }
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    private val mWebChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            loadingBar.progress = newProgress
        }

        override fun onReceivedTitle(view: WebView, title: String?) {
            super.onReceivedTitle(view, title)
            title?.let {
                titleTextView.text = it
            }
        }

        override fun onCreateWindow(
            view: WebView?,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message?
        ): Boolean {
            // With no message the default implementation is used, which declines to create a
            // window.
            return if (resultMsg != null) {
                val childWebView = WebView(this@OAuthServiceConnectionAuthorizationActivity)
                applyWebViewSettings(childWebView)

                // The popup is added on top of the container, covering the main web view until it
                // is removed.
                windowContainer.addView(childWebView, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT))

                // Handing the new view back through the transport and sending the message lets
                // WebView load the popup's content into it.
                val transport = resultMsg.obj as? WebView.WebViewTransport
                transport?.webView = childWebView
                resultMsg.sendToTarget()
                true
            } else {
                super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
            }
        }

        override fun onCloseWindow(window: WebView?) {
            super.onCloseWindow(window)
            window?.let {closingWebView ->
                if (windowContainer.childCount > 1) {
                    windowContainer.removeView(closingWebView)
                    removedWindows.add(closingWebView)
                }
            }
        }
    }

    private fun isCallbackUri(uri : Uri) : Boolean{
        // The server domain carries the port of a server that has one, so the URI's host and
        // port are compared. They must equal it exactly; subdomains do not match.
        val host = uri.encodedAuthority
        if (host != null && host == callbackUrlDomain) {
            // For example a URL on the server domain with path
            // "/userhome/integration/accessToken.jsp" and query "?code=x" passes, while the same
            // path on any other authority fails.
            val uriPath = uri.path;
            if (uriPath?.contains(callbackUrlPath) == true) {
                return true
            }
        }
        return false
    }

    private fun onCallbackUrlIntercepted(uri: Uri){
        val uriObj = JSONObject()
        // Each name is stored as a string field; for a repeated name getQueryParameter gives the
        // first value, so "?code=a&code=b" yields {"code":"a"}.
        val queryParameterNames = uri.queryParameterNames
        for(paramName in queryParameterNames){
            uriObj.put(paramName, uri.getQueryParameter(paramName))
        }
        if(queryParameterNames.isNotEmpty()){
            onCallbackDataReceived(uriObj.toString())
        }else{
            // With no parameters only an error toast appears, and the activity stays open.
            ZCToast.makeText(this, R.string.commonerror_erroroccured, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onMessageReceived(message: String) {
        // Invalid JSON only shows a toast; the activity stays open on the current page.
        if(ZCBaseUtilKt.isValidJSON(message)){
            onCallbackDataReceived(message)
        }else{
            ZCToast.makeText(this, R.string.commonerror_erroroccured, Toast.LENGTH_SHORT).show()
        }
    }

    private fun onCallbackDataReceived(resultJson : String){
        val resultIntent = Intent()
        resultIntent.putExtra("OAuthConnectionResultParams", OAuthAuthorizationResult(resultJson))
        // The caller receives the raw JSON string wrapped in OAuthAuthorizationResult under the
        // "OAuthConnectionResultParams" key.
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Needed because onCreate can finish before the layout and container are set.
        if (::windowContainer.isInitialized) {
            val container = windowContainer
            val childCount = container.childCount
            // Destroys every web view still in the container, the main one included, then the
            // closed popups still waiting for a page finish.
            for (i in 0 until childCount) {
                val child = container.getChildAt(i)
                if (child is WebView) {
                    clearCacheAndDestroyWebView(child)
                }
            }
            for(removedWindow in removedWindows){
                clearCacheAndDestroyWebView(removedWindow)
            }
            removedWindows.clear()
        }
    }

    private fun clearCacheAndDestroyWebView(webView: WebView){
        // clearCache(true) also deletes the disk cache files, which WebView shares across the
        // app's web views.
        webView.clearHistory()
        webView.clearCache(true)
        webView.destroy()
    }
}
