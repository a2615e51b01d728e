/*
 * Runs APPUSER reads and writes against the database it is given. insert replaces a row by
 * portalId, delete removes by portalId, and get maps the matching row to a PortalUser or returns
 * null. Statements are set up once in the constructor and reused. Each write runs in its own
 * transaction, so it commits whole, or rolls back if an exception escapes before
 * setTransactionSuccessful.
 */
package com.zoho.accounts.clientframework.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public class PortalDao_Impl implements PortalDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPortalUser;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public PortalDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means inserting a PortalUser whose portalId already exists overwrites that
    // row's credentials instead of failing.
    this.__insertionAdapterOfPortalUser = new EntityInsertionAdapter<PortalUser>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `APPUSER`(`portalId`,`CLIENT_ID`,`CLIENT_SECRET`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PortalUser value) {
        // Each field is read directly, so the bound CLIENT_ID and CLIENT_SECRET are the stored
        // Base64 text, not the decoded strings. Null fields become SQL NULL, since bindString
        // takes no null.
        if (value.portalId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.portalId);
        }
        if (value.clientId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.clientId);
        }
        if (value.clientSecret == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.clientSecret);
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<PortalUser>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `APPUSER` SET `portalId` = ?,`CLIENT_ID` = ?,`CLIENT_SECRET` = ? WHERE `portalId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PortalUser value) {
        if (value.portalId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.portalId);
        }
        if (value.clientId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.clientId);
        }
        if (value.clientSecret == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.clientSecret);
        }
        if (value.portalId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.portalId);
        }
      }
    };
    // A SharedSQLiteStatement compiles the delete once and lends it out through acquire and
    // release, so repeated deletes reuse one statement.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM APPUSER WHERE portalId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(PortalUser appuser) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPortalUser.insert(appuser);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(String portalId) {
    // Acquired before the transaction and released in finally after endTransaction, so the
    // statement goes back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // A null portalId binds NULL, and portalId = NULL is never true in SQL, so the delete then
      // removes nothing.
      if (portalId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, portalId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public PortalUser get(String portalId) {
    final String _sql = "SELECT * FROM APPUSER WHERE portalId = ?";
    // Room pools RoomSQLiteQuery objects; the release in finally returns this one to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (portalId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, portalId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up by name so SELECT * works whatever the column order; a missing
      // column throws.
      final int _cursorIndexOfPortalId = _cursor.getColumnIndexOrThrow("portalId");
      final int _cursorIndexOfClientId = _cursor.getColumnIndexOrThrow("CLIENT_ID");
      final int _cursorIndexOfClientSecret = _cursor.getColumnIndexOrThrow("CLIENT_SECRET");
      final PortalUser _result;
      // portalId is the primary key, so at most one row matches. No row, including for a null
      // portalId, yields null.
      if(_cursor.moveToFirst()) {
        _result = new PortalUser();
        _result.portalId = _cursor.getString(_cursorIndexOfPortalId);
        _result.clientId = _cursor.getString(_cursorIndexOfClientId);
        _result.clientSecret = _cursor.getString(_cursorIndexOfClientSecret);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
