/*
 * Stores and reads cache rows of path and data text through a Room database. Writes use statements
 * compiled once per instance, each run in a transaction that commits only if the statement returns
 * without throwing. getCache builds a one-argument query per call and maps the first row with
 * entityCursorConverter.
 */
package gable.sto.adacore.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import gable.sto.adacore.db.ADACache;

public final class ADACacheDao_Impl implements ADACacheDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfADACache;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  private final SharedSQLiteStatement __preparedStmtOfRemoveCache;

  public ADACacheDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfADACache = new EntityInsertionAdapter<gable.sto.adacore.db.ADACache>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that collides with an existing one on a unique key replaces it
        // instead of failing, so inserting can overwrite stored data.
        return "INSERT OR REPLACE INTO `ada_cache`(`path`,`data`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, gable.sto.adacore.db.ADACache value) {
        if (value.path == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.path);
        }
        if (value.data == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.data);
        }
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ada_cache";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveCache = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ada_cache WHERE path = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final ADACache item) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the write back. The result is the new rowid, or -1 when SQLite reports no row
    // inserted.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfADACache.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int clearAll() {
    // The statement is acquired before the transaction and released after endTransaction in
    // finally, so it stays reusable even when the delete throws. Returns the deleted row count, 0
    // for an empty table.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  @Override
  public int removeCache(final String path) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveCache.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null path binds NULL; since path = NULL is never true in SQL, nothing is deleted and 0
      // is returned.
      if (path == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, path);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveCache.release(_stmt);
    }
  }

  @Override
  public ADACache getCache(final String path) {
    final String _sql = "SELECT * FROM ada_cache WHERE path = ?";
    // The query comes from Room's pool sized for one argument and is released in finally after the
    // cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    final Cursor _cursor = __db.query(_statement);
    try {

      gable.sto.adacore.db.ADACache _result = null;
      // Only the first matching row is mapped; no match returns null, as does a null path.
      if(_cursor.moveToFirst()) {
        _result = entityCursorConverter(_cursor);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * getColumnIndex gives -1 for a column absent from the cursor, and that field keeps the value a
   * new ADACache starts with.
   */
  private ADACache entityCursorConverter(Cursor cursor) {
    final int columnIndexOfPath = cursor.getColumnIndex("path");
    final int columnIndexOfData = cursor.getColumnIndex("data");
    final ADACache _entity = new ADACache();
    if (columnIndexOfPath != -1) {
      _entity.path = cursor.getString(columnIndexOfPath);
    }
    if (columnIndexOfData != -1) {
      _entity.data = cursor.getString(columnIndexOfData);
    }
    return _entity;
  }
}
