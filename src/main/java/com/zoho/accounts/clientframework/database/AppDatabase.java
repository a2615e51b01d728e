package com.zoho.accounts.clientframework.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The portal sign-in database (schema version 2): the portal users and their tokens. Its
 * implementation is AppDatabase_Impl, which Room's builder finds by name; no annotation processor
 * runs over this class.
 */
@Database(entities = {PortalUser.class, TokenTable.class}, version = 2, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract PortalDao portalDao();

    public abstract TokenDao tokenDao();

    @Override
    public void clearAllTables() {
        throw new UnsupportedOperationException();
    }
}
