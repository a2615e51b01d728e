/*
 * Maps one APPUSER row: a portal id plus a client id and secret that the setters store as URL-safe
 * Base64 and the getters decode back to strings.
 */
package com.zoho.accounts.clientframework.database;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "APPUSER")
public class PortalUser {

    @PrimaryKey
    @NonNull
    public String portalId;

    /*
        Base64 Encoded string
     */
    @ColumnInfo(name = "CLIENT_ID")
    public String clientId;

    /*
        Base64 Encoded string
     */
    @ColumnInfo(name = "CLIENT_SECRET")
    public String clientSecret;

    /**
     * Decodes the public field, which holds the encoded form. The DAO fills it straight from the
     * row, so values read from the database come back encoded until passed through here. Text that
     * is not valid Base64 makes decode throw.
     */
    public String getClientId() {
        return new String(Base64.decode(clientId, Base64.URL_SAFE));
    }

    public void setClientId(String clientId) {
        this.clientId = Base64.encodeToString(clientId.getBytes(), Base64.URL_SAFE);
    }

    public String getClientSecret() {
        return new String(Base64.decode(clientSecret, Base64.URL_SAFE));
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = Base64.encodeToString(clientSecret.getBytes(), Base64.URL_SAFE);
    }

}
