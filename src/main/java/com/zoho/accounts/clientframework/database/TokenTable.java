package com.zoho.accounts.clientframework.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.PrimaryKey;

/**
 * A portal user's OAuth tokens (table IAMOAuthTokens): the access token (the key), the refresh
 * token, the scopes they were granted, when the access token expires (milliseconds since the
 * epoch) and the app version whose scopes were last enhanced. portalId refers to APPUSER.
 */
@Entity(tableName = "IAMOAuthTokens",
        foreignKeys = @ForeignKey(entity = PortalUser.class, parentColumns = "portalId", childColumns = "portalId"))
public class TokenTable {

    public String portalId;

    @PrimaryKey
    @NonNull
    public String token;

    public String refreshToken;

    public String scopes;

    public long expiry;

    public int enhancedVersion;

    public String getAuthToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /** How long the access token is still good for; 0 or less once it has expired. */
    public long getMillisRemaining() {
        return expiry - System.currentTimeMillis();
    }
}
