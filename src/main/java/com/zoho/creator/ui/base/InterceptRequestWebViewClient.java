package com.zoho.creator.ui.base;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.utils.ZOHOCreator;

/**
 * A web view client that loads the Creator server's and the export server's URLs itself, with
 * the user's authorization (ZCBaseUtilKt.shouldInterceptRequestMethod), and other URLs as the web
 * view does. With image caching, the images of record summaries are kept on the device.
 */
public class InterceptRequestWebViewClient extends WebViewClient {

    private final ZCApplication zcApplication;
    private boolean useImageCaching = false;

    public InterceptRequestWebViewClient(ZCApplication zcApplication) {
        this.zcApplication = zcApplication;
    }

    public void setUseImageCaching(boolean useImageCaching) {
        this.useImageCaching = useImageCaching;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (ZOHOCreator.INSTANCE.isCreatorLiveUrl(url) || ZOHOCreator.INSTANCE.isCreatorExportUrl(url)) {
            WebResourceResponse response = ZCBaseUtilKt.INSTANCE.shouldInterceptRequestMethod(view, url, zcApplication, useImageCaching);
            if (response != null) {
                return response;
            }
        }
        return super.shouldInterceptRequest(view, url);
    }
}
