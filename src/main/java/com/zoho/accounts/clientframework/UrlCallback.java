package com.zoho.accounts.clientframework;

/**
 * Told the sign-in page's URL once it is ready.
 */
public interface UrlCallback {

    void onSuccess(String url);
}
