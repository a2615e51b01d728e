package com.zoho.creator.zml.android.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.fragment.app.Fragment
import java.io.File

/**
 * The chrome client of a page's web views: file choosers open through the fragment of the page,
 * and geolocation, camera and microphone requests go to the page, which asks for the app's
 * permissions first.
 */
class CustomWebChromeClient(private val helper: WebChromeClientHelper?) : WebChromeClient() {

    /** What the page (fragment) does for its web views. */
    interface WebChromeClientHelper {
        fun onFileChooserIntentStart(webChromeClient: WebChromeClient)
        fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?)
        fun onPermissionRequest(request: PermissionRequest)
        fun getFragmentInstance(): Fragment?
        /** The activity of the page (named so that it does not clash with Fragment.getActivity). */
        fun getHelperActivity(): Activity
        fun getMediaCaptureFolderForWebView(): File?
    }

    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        val fragment = helper?.getFragmentInstance() ?: return false
        if (fileChooserParams == null) {
            return false
        }
        this.filePathCallback?.onReceiveValue(null)
        this.filePathCallback = filePathCallback
        helper.onFileChooserIntentStart(this)
        fragment.startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST_CODE)
        return true
    }

    /** The chosen files (none when cancelled) go to the web view that asked. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE) {
            return
        }
        filePathCallback?.onReceiveValue(FileChooserParams.parseResult(resultCode, data))
        filePathCallback = null
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        if (helper != null) {
            helper.onGeolocationPermissionsShowPrompt(origin, callback)
        } else {
            callback?.invoke(origin, false, false)
        }
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        if (helper != null) {
            helper.onPermissionRequest(request)
        } else {
            request.deny()
        }
    }

    companion object {
        const val FILE_CHOOSER_REQUEST_CODE = 215
    }
}
