/*
 * Defines the outcome codes that token requests report to callers: OK marks success and every
 * other constant names one failure. ZohoSDK picks a constant with Util.getErrorCode from a server
 * or exception error string, or uses general_error when the response has no error field. It passes
 * the constant to onTokenFetchFailed, and ZohoToken keeps one as its status.
 */
package com.zoho.accounts.externalframework;

/**
 * Enum which has all possible error codes in Zoho IAM
 */

public enum ZohoErrorCodes {

    NETWORK_ERROR("Internet Interrupted"),
    OK("OK"),
    user_cancelled("User cancelled"),
    nodata("No data in redirection"),
    unauthorized_client("OAuth Client is Invalid"),
    invalid_client("Invalid Client ID (or) client Credentials did not match"),
    invalid_redirect_uri("Invalid Redirect Url configured"),
    invalid_client_secret("Client Secret did not match"),
    invalid_code("Code Expired (or) Invalid Refresh Token"),
    /**
     * Carries the same message text as invalid_code, but it is a separate constant and compares
     * unequal to it.
     */
    INVALID_OAUTHTOKEN("Code Expired (or) Invalid Refresh Token"),
    access_denied("Multiple requests failed with same Refresh Token"),
    invalid_scope("Invalid Scopes"),
    INVALID_OAUTHSCOPE("Invalid Scopes"),
    general_error("Something went wrong"),
    scope_enhancement_failed("Scope enhancement Failed"),
    remote_token_error("Error when getting remote token"),
    invalid_fcm_token("FCM token is invalid"),
    invalid_mobile_code("Refresh token revoked from web, Logout!"),
    no_user("No User present"),
    invalid_grant("Invalid grant type"),
    token_limit_reached("Refresh token limit reached"),
    invalid_json_response("Invalid Json Response"),
    refresh_token_limit_reached("Limit for refresh token reached"),
    access_token_limit_reached("Limit for access token reached"),
    invalid_client_type("Invalid client type"),
    invalid_authtoken("Authtoken invalidated"),
    invalid_operation_type("Scope does has an invalid operation"),;

    ZohoErrorCodes(String message){

    }

    /**
     * Returns the constant's declared identifier exactly as written, for example "invalid_code" or
     * "INVALID_OAUTHSCOPE".
     */
    String getName(){
        return name();
    }
}
