package com.zoho.accounts.clientframework.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

/**
 * The signed-in portal users (table APPUSER), one row per portal id.
 */
@Dao
public interface PortalDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PortalUser appuser);

    @Query("DELETE FROM APPUSER WHERE portalId = :portalId")
    void delete(String portalId);

    @Query("SELECT * FROM APPUSER WHERE portalId = :portalId")
    PortalUser get(String portalId);
}
