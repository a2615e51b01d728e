package com.zoho.accounts.clientframework.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * The portal sign-in database (schema version 2): the portal users and their tokens. Its
 * implementation is AppDatabase_Impl, which Room's builder finds by name; no annotation processor
 * runs over this class.
 */
@Database(entities = {PortalUser.class, TokenTable.class}, version = 2, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract PortalDao portalDao();

    public abstract TokenDao tokenDao();

    /** Empties both tables in one transaction: the tokens first, as they refer to the users. */
    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        beginTransaction();
        try {
            db.execSQL("DELETE FROM `IAMOAuthTokens`");
            db.execSQL("DELETE FROM `APPUSER`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }
}
