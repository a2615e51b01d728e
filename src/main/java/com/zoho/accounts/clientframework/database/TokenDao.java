/*
 * Declares the token-table operations Room carries out. insert replaces a row with the same token,
 * delete and the one-argument update match on token, and the four-argument update and get select
 * rows by portalId.
 */
package com.zoho.accounts.clientframework.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface TokenDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TokenTable tokenTable);

    @Delete
    void delete(TokenTable tokenTable);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(TokenTable tokenTable);

    @Query("UPDATE IAMOAuthTokens SET token = :accessToken, scopes = :scopes, expiry = :expiryTime WHERE portalId = :portalId")
    void update(String portalId, String scopes, String accessToken, long expiryTime);

    @Query("SELECT * FROM IAMOAuthTokens WHERE portalId = ?")
    TokenTable get(String portalId);


}
