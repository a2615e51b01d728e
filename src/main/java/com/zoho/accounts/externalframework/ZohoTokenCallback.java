package com.zoho.accounts.externalframework;

/**
 * Told how fetching a token went.
 */
public interface ZohoTokenCallback {

    void onTokenFetchInitiated();

    void onTokenFetchComplete(ZohoToken zohoToken);

    void onTokenFetchFailed(ZohoErrorCodes zohoErrorCodes);
}
