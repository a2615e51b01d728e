package com.zoho.accounts.clientframework;

/**
 * Why a token could not be had: the error names that the accounts service answers with, and the
 * library's own (network, no data in the redirect, no user, cancelled, scope already enhanced).
 */
public enum IAMErrorCodes {

    NETWORK_ERROR,
    OK,
    user_cancelled,
    nodata,
    unauthorized_client,
    invalid_client,
    invalid_redirect_uri,
    invalid_client_secret,
    invalid_code,
    INVALID_OAUTHTOKEN,
    access_denied,
    invalid_scope,
    INVALID_OAUTHSCOPE,
    general_error,
    scope_enhancement_failed,
    scope_already_enhanced,
    invalid_mobile_code,
    no_user,
    invalid_grant,
    token_limit_reached,
    invalid_json_response,
    refresh_token_limit_reached,
    access_token_limit_reached,
    invalid_client_type,
    invalid_authtoken,
    invalid_operation_type
}
