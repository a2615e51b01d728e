package com.zoho.accounts.externalframework.networking;

/**
 * Told the answer of a request that succeeded.
 */
public interface SuccessListener {

    void onSuccess(IAMResponse response);
}
