package com.zoho.accounts.clientframework;

/**
 * Told whether a sign-out (revoke) went through.
 */
public interface LogoutListener {

    void onLogoutSuccess();

    void onLogoutFailed();
}
