package com.zoho.accounts.clientframework;

/**
 * Told how fetching a token went. The calls may come on any thread.
 */
public interface IAMTokenCallback {

    void onTokenFetchInitiated();

    void onTokenFetchComplete(IAMToken iamToken);

    void onTokenFetchFailed(IAMErrorCodes iamErrorCodes);
}
