/*
 * Implements ADAUserDao against a RoomDatabase. insert binds an ADAUser's eleven fields into an
 * INSERT OR REPLACE statement, logout reuses one shared UPDATE statement, and getADAUser maps the
 * first login = 1 row back to an object. Writes run inside a transaction that is ended in finally,
 * so an exception rolls the write back and still frees the statement. Reads close the cursor and
 * release the acquired query the same way.
 */
package gable.sto.adacore.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import gable.sto.adacore.db.ADAUser;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ADAUserDao_Impl implements ADAUserDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter insertionAdapter;

  // Shared UPDATE statement; every acquire must be matched by a release so later logout calls can
  // reuse it.
  private final SharedSQLiteStatement logoutStatement;

  public ADAUserDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<ADAUser>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ada_users`(`id`,`usid`,`user_group`,`user_name`,`user_name_th`,`nickname`,`unit`,`create_date`,`picture`,`raw`,`login`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ADAUser value) {
        // Placeholders 1 to 11 must follow the column order in createQuery. id and login are bound
        // directly with bindLong, while the string fields go through null checks.
        stmt.bindLong(1, value.id);
        // A null usid or userGroup is bound as NULL, which the NOT NULL columns of ada_users
        // reject, so the insert fails instead of storing the row.
        if (value.usid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.usid);
        }
        if (value.userGroup == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userGroup);
        }
        if (value.userName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.userName);
        }
        if (value.userNameTH == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.userNameTH);
        }
        if (value.nickname == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.nickname);
        }
        if (value.unit == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.unit);
        }
        if (value.createDate == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.createDate);
        }
        if (value.picture == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.picture);
        }
        if (value.raw == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.raw);
        }
        stmt.bindLong(11, value.login);
      }
    };
    this.logoutStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE ada_users SET login = 0";
        return _query;
      }
    };
  }

  @Override
  public long insert(final ADAUser user) {
    db.beginTransaction();
    try {
      // Returns the SQLite rowid of the written row, not the id column, because the table's key is
      // composite. REPLACE first deletes any row with the same (id, usid, user_group).
      long _result = insertionAdapter.insertAndReturnId(user);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public int logout() {
    // Acquired before the transaction and released in finally after it ends, so the statement goes
    // back to its holder even when the update throws.
    final SupportSQLiteStatement _stmt = logoutStatement.acquire();
    db.beginTransaction();
    try {
      // Returns the number of rows changed, which is every row in ada_users whatever its previous
      // login value. For example, with three stored users it returns 3.
      int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      logoutStatement.release(_stmt);
    }
  }

  @Override
  public ADAUser getADAUser() {
    final String _sql = "SELECT * FROM ada_users WHERE login = 1";
    // The query has no bind arguments, so it is acquired with 0 parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final ADAUser _result;
      // Only the first matching row is mapped, and the method returns null when no user has login
      // = 1. If several rows match, which one comes first depends on SQLite's scan order.
      if(_cursor.moveToFirst()) {
        _result = convertToADAUser(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private ADAUser convertToADAUser(Cursor cursor) {
    // getColumnIndex returns -1 for a column the cursor lacks; such fields keep the defaults of
    // new ADAUser(), so a partial projection still maps.
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfUsid = cursor.getColumnIndex("usid");
    final int _cursorIndexOfUserGroup = cursor.getColumnIndex("user_group");
    final int _cursorIndexOfUserName = cursor.getColumnIndex("user_name");
    final int _cursorIndexOfUserNameTH = cursor.getColumnIndex("user_name_th");
    final int _cursorIndexOfNickname = cursor.getColumnIndex("nickname");
    final int _cursorIndexOfUnit = cursor.getColumnIndex("unit");
    final int _cursorIndexOfCreateDate = cursor.getColumnIndex("create_date");
    final int _cursorIndexOfPicture = cursor.getColumnIndex("picture");
    final int _cursorIndexOfRaw = cursor.getColumnIndex("raw");
    final int _cursorIndexOfLogin = cursor.getColumnIndex("login");
    final ADAUser _item;
    _item = new ADAUser();
    if (_cursorIndexOfId != -1) {
      _item.id = cursor.getInt(_cursorIndexOfId);
    }
    if (_cursorIndexOfUsid != -1) {
      _item.usid = cursor.getString(_cursorIndexOfUsid);
    }
    if (_cursorIndexOfUserGroup != -1) {
      _item.userGroup = cursor.getString(_cursorIndexOfUserGroup);
    }
    if (_cursorIndexOfUserName != -1) {
      _item.userName = cursor.getString(_cursorIndexOfUserName);
    }
    if (_cursorIndexOfUserNameTH != -1) {
      _item.userNameTH = cursor.getString(_cursorIndexOfUserNameTH);
    }
    if (_cursorIndexOfNickname != -1) {
      _item.nickname = cursor.getString(_cursorIndexOfNickname);
    }
    if (_cursorIndexOfUnit != -1) {
      _item.unit = cursor.getString(_cursorIndexOfUnit);
    }
    if (_cursorIndexOfCreateDate != -1) {
      _item.createDate = cursor.getString(_cursorIndexOfCreateDate);
    }
    if (_cursorIndexOfPicture != -1) {
      _item.picture = cursor.getString(_cursorIndexOfPicture);
    }
    if (_cursorIndexOfRaw != -1) {
      _item.raw = cursor.getString(_cursorIndexOfRaw);
    }
    if (_cursorIndexOfLogin != -1) {
      // login is read back as an int; getADAUser only selects rows where it equals 1.
      _item.login = cursor.getInt(_cursorIndexOfLogin);
    }
    return _item;
  }
}
