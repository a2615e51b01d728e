/*
 * Carries out TokenDao against IAMOAuthTokens. Insert, delete and whole-row update find rows by
 * the token primary key, while the partial update and get work by portalId. Adapters and the
 * shared update statement are built once in the constructor and reused. Each write wraps its
 * statement in a transaction that commits only once setTransactionSuccessful is reached, so an
 * exception rolls it back. get returns the first row for a portal, or null if none matches.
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
public class TokenDao_Impl implements TokenDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfTokenTable;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTokenTable;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTokenTable;

  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  public TokenDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Keyed on token: inserting a row whose token already exists overwrites it, while a new token
    // for the same portal adds a second row, because portalId is not unique.
    this.__insertionAdapterOfTokenTable = new EntityInsertionAdapter<TokenTable>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `IAMOAuthTokens`(`portalId`,`token`,`refreshToken`,`scopes`,`expiry`,`enhancedVersion`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TokenTable value) {
        if (value.portalId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.portalId);
        }
        if (value.token == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.token);
        }
        if (value.refreshToken == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.refreshToken);
        }
        if (value.scopes == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.scopes);
        }
        // expiry and enhancedVersion are primitives, so they are bound directly with no null
        // branch.
        stmt.bindLong(5, value.expiry);
        stmt.bindLong(6, value.enhancedVersion);
      }
    };
    // Deletes by token alone and ignores the object's other fields. A null token binds NULL and
    // deletes nothing.
    this.__deletionAdapterOfTokenTable = new EntityDeletionOrUpdateAdapter<TokenTable>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `IAMOAuthTokens` WHERE `token` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TokenTable value) {
        if (value.token == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.token);
        }
      }
    };
    // Rewrites all six columns of the row whose token equals the object's token, bound at both 2
    // and 7. This form therefore never changes a row's token; the portalId update does that. On a
    // constraint violation, OR ABORT fails the statement and the exception leaves the transaction
    // unmarked.
    this.__updateAdapterOfTokenTable = new EntityDeletionOrUpdateAdapter<TokenTable>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `IAMOAuthTokens` SET `portalId` = ?,`token` = ?,`refreshToken` = ?,`scopes` = ?,`expiry` = ?,`enhancedVersion` = ? WHERE `token` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TokenTable value) {
        if (value.portalId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.portalId);
        }
        if (value.token == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.token);
        }
        if (value.refreshToken == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.refreshToken);
        }
        if (value.scopes == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.scopes);
        }
        stmt.bindLong(5, value.expiry);
        stmt.bindLong(6, value.enhancedVersion);
        if (value.token == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.token);
        }
      }
    };
    // Partial update by portalId: it sets token, scopes and expiry on every row of that portal and
    // leaves refreshToken and enhancedVersion as they were. If a portal has two rows, giving both
    // the same token breaks the primary key and the statement fails.
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE IAMOAuthTokens SET token = ?, scopes = ?, expiry = ? WHERE portalId = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM IAMOAuthTokens WHERE portalId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(TokenTable tokenTable) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfTokenTable.insert(tokenTable);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(TokenTable tokenTable) {
    __db.beginTransaction();
    try {
      // handle binds the object's token into the delete and runs it.
      __deletionAdapterOfTokenTable.handle(tokenTable);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(TokenTable tokenTable) {
    __db.beginTransaction();
    try {
      // If no row has this token, nothing is updated and the transaction still commits.
      __updateAdapterOfTokenTable.handle(tokenTable);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(String portalId, String scopes, String accessToken, long expiryTime) {
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement is returned even on failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    __db.beginTransaction();
    try {
      // Binding follows the SQL order (token, scopes, expiry, portalId), not the parameter order.
      // For example, update("p1", "read", "abc", 5000) binds 1="abc", 2="read", 3=5000, 4="p1".
      if (accessToken == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, accessToken);
      }
      if (scopes == null) {
        _stmt.bindNull(2);
      } else {
        _stmt.bindString(2, scopes);
      }
      _stmt.bindLong(3, expiryTime);
      if (portalId == null) {
        _stmt.bindNull(4);
      } else {
        _stmt.bindString(4, portalId);
      }
      // Zero affected rows, as with an unknown or null portalId, is not an error, and the
      // transaction still commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  @Override
  public TokenTable get(String portalId) {
    final String _sql = "SELECT * FROM IAMOAuthTokens WHERE portalId = ?";
    // Room pools RoomSQLiteQuery objects; the release in finally returns this one.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (portalId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, portalId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPortalId = _cursor.getColumnIndexOrThrow("portalId");
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
      final int _cursorIndexOfRefreshToken = _cursor.getColumnIndexOrThrow("refreshToken");
      final int _cursorIndexOfScopes = _cursor.getColumnIndexOrThrow("scopes");
      final int _cursorIndexOfExpiry = _cursor.getColumnIndexOrThrow("expiry");
      final int _cursorIndexOfEnhancedVersion = _cursor.getColumnIndexOrThrow("enhancedVersion");
      final TokenTable _result;
      // When a portal has several rows, only the first one the cursor returns is mapped, and
      // without ORDER BY SQL fixes no order.
      if(_cursor.moveToFirst()) {
        _result = new TokenTable();
        _result.portalId = _cursor.getString(_cursorIndexOfPortalId);
        _result.token = _cursor.getString(_cursorIndexOfToken);
        _result.refreshToken = _cursor.getString(_cursorIndexOfRefreshToken);
        _result.scopes = _cursor.getString(_cursorIndexOfScopes);
        _result.expiry = _cursor.getLong(_cursorIndexOfExpiry);
        _result.enhancedVersion = _cursor.getInt(_cursorIndexOfEnhancedVersion);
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
