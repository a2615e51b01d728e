package com.zoho.accounts.clientframework;

/**
 * An access token and how long it is still good for, in milliseconds.
 */
public final class IAMToken {

    private final String token;
    private final long expiresIn;

    public IAMToken(String token, long expiresIn) {
        this.token = token;
        this.expiresIn = expiresIn;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "token='" + token + "', expiresIn=" + expiresIn;
    }
}
