package com.calvodex.appcreator;

import androidx.annotation.NonNull;

import com.zoho.creator.framework.network.ssl.TrustManagerHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Tells the trust manager which host a request goes to before its connection is made, so that a
 * certificate that the user trusted for that host is accepted (the portal sign-in library's
 * OkHttp client, when the build lets the user trust a certificate).
 */
public class OkHttpInterceptor implements Interceptor {

    private final TrustManagerHelper trustManagerHelper;

    public OkHttpInterceptor(TrustManagerHelper trustManagerHelper) {
        this.trustManagerHelper = trustManagerHelper;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        if (trustManagerHelper != null) {
            trustManagerHelper.setHostName(chain.request().url().host());
        }
        return chain.proceed(chain.request());
    }
}
