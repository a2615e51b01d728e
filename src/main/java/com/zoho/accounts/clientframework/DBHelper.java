/*
 * Holds the process-wide Room database that stores portal users and their OAuth tokens, keyed by
 * portal ID. getInstance opens the database on first use and must be called before any instance
 * method. Each instance method passes a single call to the portal or token DAO. The
 * read-modify-write helpers load a token row, change one field and write the row back.
 * getOrderedScopes normalises comma-separated scope lists before they are stored.
 */
package com.zoho.accounts.clientframework;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.zoho.accounts.clientframework.database.AppDatabase;
import com.zoho.accounts.clientframework.database.PortalUser;
import com.zoho.accounts.clientframework.database.TokenTable;

import java.util.Arrays;
import java.util.TreeSet;

class DBHelper {
    /**
     * Is assigned only after createDb has set mDb, so any instance that is handed out already has
     * an open database.
     */
    private static DBHelper sInstance;

    /**
     * Is static, so every DBHelper reference shares this one database.
     */
    private static AppDatabase mDb;

    private static final Object LOCK = new Object();

    private DBHelper() {

    }

    /**
     * Both the synchronized method and the inner LOCK block guard creation, so createDb runs at
     * most once per process. Later calls ignore the context argument.
     */
    public synchronized static DBHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LOCK) {            // while we were waiting for the lock, another
                if (sInstance == null) {		//        thread may have instantiated the object
                    createDb(context);
                    sInstance = new DBHelper();
                }
            }
        }

        return sInstance;
    }

    private static void createDb(Context context) {
        // The application context is used so the database does not keep the caller's Activity
        // alive.
        RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context.getApplicationContext(),
                AppDatabase.class, "iam-internal-client-portal-oauthlib.db");
        // Callers run DAO calls on whatever thread they are on, including the main thread. Room
        // would otherwise reject those calls there.
        builder.allowMainThreadQueries();
        // When Room finds no migration path for a version change, it drops and recreates the
        // tables, and all stored users and tokens are lost.
        builder.fallbackToDestructiveMigration();
        builder.addMigrations(migration1To2());
        mDb = builder
                .build();
    }

    /**
     * Adds the enhancedVersion column to the token table.
     * @return migration from version 1 to 2
     */
    private static Migration migration1To2(){
        return new Migration(1, 2) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                // NOT NULL with DEFAULT 0 lets existing token rows take 0 without rewriting them.
                database.execSQL("ALTER TABLE IAMOAuthTokens ADD COLUMN enhancedVersion INTEGER NOT NULL DEFAULT 0");
            }
        };
    }

    PortalUser getPortalUser(String portalID) {
        return mDb.portalDao().get(portalID);
    }

    void addPortalUser(PortalUser portalUser) {
         mDb.portalDao().insert(portalUser);
    }

    void deletePortalUser(String portalID) {
       mDb.portalDao().delete(portalID);
    }


    /**
     * Both overloads look up the token by portal ID. This one takes the ID from the given user.
     */
    TokenTable getToken(PortalUser portalUser) {
        return mDb.tokenDao().get(portalUser.portalId);
    }

    TokenTable getToken(String portalID){
        return mDb.tokenDao().get(portalID);
    }

    void addToken(TokenTable tokenData){
        mDb.tokenDao().insert(tokenData);
    }

    void updateToken(String token, String refreshToken, String existingScopes, long expiry){
          mDb.tokenDao().update(token, refreshToken, existingScopes, expiry);
    }

    void deleteToken(TokenTable tokenTable) {
        mDb.tokenDao().delete(tokenTable);
    }

    /**
     * Expects a token row to exist for the ID. It sets enhancedVersion on that loaded row and
     * writes the whole row back.
     */
    public void updateEnhancedVersion(String specialCasePortalID, int versionCode) {
        TokenTable tokenTable = mDb.tokenDao().get(specialCasePortalID);
        tokenTable.enhancedVersion = versionCode;
        mDb.tokenDao().update(tokenTable);
    }

    /**
     * Arranges the comma separated scopes in ascending order and lowercases the result.
     * @param scopes
     * @return sorted String
     */
    public static String getOrderedScopes(String scopes){
        // Input without a comma is only lowercased, and null stays null.
        if (scopes != null && scopes.contains(",")){
            StringBuilder sortedScopes = new StringBuilder();
            TreeSet<String> set = new TreeSet<>();
            // The TreeSet sorts the scopes and drops duplicates. For example, "b,A,a" becomes {a,
            // b}.
            set.addAll(Arrays.asList(scopes.toLowerCase().split(",")));
            for (String string : set){
                sortedScopes.append(",").append(string);
            }
            // Each scope was prefixed with a comma, so the first character is removed: ",a,b"
            // becomes "a,b".
            scopes = sortedScopes.toString().substring(1);
        }
        return scopes != null ? scopes.toLowerCase() : null;
    }

    /**
     * Nothing is written when no token row exists for the portal ID. The new scopes are stored in
     * sorted, lowercase form.
     */
    void updateUserScopes(String portalID, String scopes) {
        TokenTable tokenTable = mDb.tokenDao().get(portalID);
        if(tokenTable !=null) {
            tokenTable.scopes = DBHelper.getOrderedScopes(scopes);
            mDb.tokenDao().update(tokenTable);
        }
    }
}
