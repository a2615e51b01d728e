/*
 * Holds an access token string, its remaining lifetime and a status code. It is handed to
 * onTokenFetchComplete and returned by getToken.
 */
package com.zoho.accounts.externalframework;

/**
 * Class which will represent an auth token.
 */

public final class ZohoToken {
    private String token;
    private long expiresIn;
    private ZohoErrorCodes status;

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("token='").append(this.token).append(", expiresIn=").append(this.expiresIn).append(", status=").append(this.status);
        return sb.toString();
    }

    /**
     * The status defaults to OK. On the sign-in path, expiresIn comes from getMillisRemaining, so
     * there it is in milliseconds.
     */
    public ZohoToken(String token, long expiresIn){
        this(token, expiresIn, ZohoErrorCodes.OK);
    }

    public ZohoToken(String token, long expiresIn, ZohoErrorCodes status){
        this.token = token;
        this.status = status;
        this.expiresIn = expiresIn;
    }

    public ZohoErrorCodes getStatus(){
        return status;
    }

    public String getToken(){
        return token;
    }
}
