/*
 * Stores and loads the ada_theme record for a client code through Room. The constructor builds an
 * INSERT OR REPLACE statement on the database. insert binds every entity field into that statement
 * inside a transaction. getTheme runs a parameterized SELECT by code and passes the first row to
 * cursorToTheme, which copies each column that is present onto a new ADAUserTheme. Both public
 * methods go through the RoomDatabase held in __db, and the insertion adapter is built on that
 * same database.
 */
package gable.sto.adacore.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import gable.sto.adacore.db.ADAUserTheme;

/**
 * Implements ADAUserThemeDao with hand-bound SQL, so the column names in createQuery, in bind and
 * in cursorToTheme must stay in step with each other and with the ada_theme table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ADAUserThemeDao_Impl implements ADAUserThemeDao {
  // Every query and transaction goes through this database, and the insertion adapter is built on
  // the same instance, so its write joins the transaction that insert opens.
  private final RoomDatabase __db;

  // Built once per DAO and reused for each insert; Room's adapter compiles its statement from
  // createQuery and fills it through bind.
  private final EntityInsertionAdapter __insertionAdapterOfADAUserTheme;

  public ADAUserThemeDao_Impl(RoomDatabase db) {
    this.__db = db;
    this.__insertionAdapterOfADAUserTheme = new EntityInsertionAdapter<ADAUserTheme>(db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a row that collides with an existing one on a unique or primary
        // key replaces it instead of raising a constraint error. The 24 placeholders are filled by
        // position in bind, so the column order here fixes the index each field must use.
        return "INSERT OR REPLACE INTO `ada_theme`(`chat_private_enabled`,`contact_cover_image`,`code`,`chat_file_aging`,`chat_org_grp_enabled`,`chat_server`,`nostra_contact_numbers`,`site_detail`,`thought_web_form`,`chat_domain`,`helpdesk_email`,`contact_pattern_en`,`log_location`,`tint_color`,`contact_email`,`site_name`,`bg_color`,`chat_server_port`,`config_id`,`contact_pattern`,`contact_category`,`id`,`chat_user_grp_enabled`,`helpdesk_tel`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ADAUserTheme value) {
        // Indexes are 1-based and follow the column list: chat_private_enabled comes first, so it
        // takes index 1, and int fields are widened to long for bindLong.
        stmt.bindLong(1, value.chatPrivateEnabled);
        // A null String field gets an explicit bindNull so the column stores SQL NULL; the int
        // fields cannot be null and need no such check.
        if (value.contactCoverImage == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.contactCoverImage);
        }
        if (value.code == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.code);
        }
        stmt.bindLong(4, value.chatFileAging);
        stmt.bindLong(5, value.chatOrgGrpEnabled);
        if (value.chatServer == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.chatServer);
        }
        if (value.nostraContactNumbers == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.nostraContactNumbers);
        }
        if (value.siteDetail == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.siteDetail);
        }
        if (value.thoughtWebForm == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.thoughtWebForm);
        }
        if (value.chatDomain == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.chatDomain);
        }
        if (value.helpdeskEmail == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.helpdeskEmail);
        }
        if (value.contactPatternEN == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.contactPatternEN);
        }
        if (value.logLocation == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.logLocation);
        }
        if (value.tintColor == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.tintColor);
        }
        if (value.contactEmail == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.contactEmail);
        }
        if (value.siteName == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.siteName);
        }
        if (value.bgColor == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.bgColor);
        }
        stmt.bindLong(18, value.chatServerPort);
        stmt.bindLong(19, value.configID);
        if (value.contactPattern == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.contactPattern);
        }
        if (value.contactCategory == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.contactCategory);
        }
        // id is the 22nd name in the column list, so it is bound at 22, not first; moving any
        // column in createQuery means renumbering every later bind.
        stmt.bindLong(22, value.id);
        stmt.bindLong(23, value.chatUserGrpEnabled);
        if (value.helpdeskTel == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.helpdeskTel);
        }
      }
    };
  }

  @Override
  public long insert(ADAUserTheme theme) {
    // The insert commits only if setTransactionSuccessful is reached; if insertAndReturnId throws,
    // endTransaction in finally rolls the write back.
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the row just written, which becomes the method's result once
      // the transaction is marked successful.
      long _result = __insertionAdapterOfADAUserTheme.insertAndReturnId(theme);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ADAUserTheme getTheme(String clientCode) {
    // The query has one placeholder, so acquire is asked for one argument slot.
    final String _sql = "SELECT * FROM ada_theme WHERE code = ?";
    // acquire takes a statement from Room's pool, and it must be handed back with release once the
    // cursor is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null code binds SQL NULL, and code = NULL is never true in SQL, so getTheme(null) finds no
    // row and returns null.
    if (clientCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, clientCode);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // If several rows share the code, only the first one the cursor returns is mapped; when
      // there are none, moveToFirst is false and the method returns null.
      if(_cursor.moveToFirst()) {
        return cursorToTheme(_cursor);
      } else {
        return null;
      }
    } finally {
      // Closing the cursor and then releasing the statement inside finally frees both even when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Expects the cursor to be positioned on a row already; it reads only that row and does not move
  // the cursor.
  private ADAUserTheme cursorToTheme(Cursor cursor) {
    // Columns are looked up by name rather than by position, so the mapping holds for SELECT *
    // whatever order the table's columns are in.
    final int _cursorIndexOfChatPrivateEnabled = cursor.getColumnIndex("chat_private_enabled");
    final int _cursorIndexOfContactCoverImage = cursor.getColumnIndex("contact_cover_image");
    final int _cursorIndexOfCode = cursor.getColumnIndex("code");
    final int _cursorIndexOfChatFileAging = cursor.getColumnIndex("chat_file_aging");
    final int _cursorIndexOfChatOrgGrpEnabled = cursor.getColumnIndex("chat_org_grp_enabled");
    final int _cursorIndexOfChatServer = cursor.getColumnIndex("chat_server");
    final int _cursorIndexOfNostraContactNumbers = cursor.getColumnIndex("nostra_contact_numbers");
    final int _cursorIndexOfSiteDetail = cursor.getColumnIndex("site_detail");
    final int _cursorIndexOfThoughtWebForm = cursor.getColumnIndex("thought_web_form");
    final int _cursorIndexOfChatDomain = cursor.getColumnIndex("chat_domain");
    final int _cursorIndexOfHelpdeskEmail = cursor.getColumnIndex("helpdesk_email");
    final int _cursorIndexOfContactPatternEN = cursor.getColumnIndex("contact_pattern_en");
    final int _cursorIndexOfLogLocation = cursor.getColumnIndex("log_location");
    final int _cursorIndexOfTintColor = cursor.getColumnIndex("tint_color");
    final int _cursorIndexOfContactEmail = cursor.getColumnIndex("contact_email");
    final int _cursorIndexOfSiteName = cursor.getColumnIndex("site_name");
    final int _cursorIndexOfBgColor = cursor.getColumnIndex("bg_color");
    final int _cursorIndexOfChatServerPort = cursor.getColumnIndex("chat_server_port");
    final int _cursorIndexOfConfigID = cursor.getColumnIndex("config_id");
    final int _cursorIndexOfContactPattern = cursor.getColumnIndex("contact_pattern");
    final int _cursorIndexOfContactCategory = cursor.getColumnIndex("contact_category");
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfChatUserGrpEnabled = cursor.getColumnIndex("chat_user_grp_enabled");
    final int _cursorIndexOfHelpdeskTel = cursor.getColumnIndex("helpdesk_tel");
    final ADAUserTheme _adaUserTheme;
      _adaUserTheme = new ADAUserTheme();
      // getColumnIndex gives -1 for a column the result lacks; that field then keeps whatever
      // value the newly constructed ADAUserTheme holds, instead of the read failing.
      if (_cursorIndexOfChatPrivateEnabled != -1) {
        _adaUserTheme.chatPrivateEnabled = cursor.getInt(_cursorIndexOfChatPrivateEnabled);
      }
      if (_cursorIndexOfContactCoverImage != -1) {
        _adaUserTheme.contactCoverImage = cursor.getString(_cursorIndexOfContactCoverImage);
      }
      if (_cursorIndexOfCode != -1) {
        _adaUserTheme.code = cursor.getString(_cursorIndexOfCode);
      }
      if (_cursorIndexOfChatFileAging != -1) {
        _adaUserTheme.chatFileAging = cursor.getInt(_cursorIndexOfChatFileAging);
      }
      if (_cursorIndexOfChatOrgGrpEnabled != -1) {
        _adaUserTheme.chatOrgGrpEnabled = cursor.getInt(_cursorIndexOfChatOrgGrpEnabled);
      }
      if (_cursorIndexOfChatServer != -1) {
        _adaUserTheme.chatServer = cursor.getString(_cursorIndexOfChatServer);
      }
      if (_cursorIndexOfNostraContactNumbers != -1) {
        _adaUserTheme.nostraContactNumbers = cursor.getString(_cursorIndexOfNostraContactNumbers);
      }
      if (_cursorIndexOfSiteDetail != -1) {
        _adaUserTheme.siteDetail = cursor.getString(_cursorIndexOfSiteDetail);
      }
      if (_cursorIndexOfThoughtWebForm != -1) {
        _adaUserTheme.thoughtWebForm = cursor.getString(_cursorIndexOfThoughtWebForm);
      }
      if (_cursorIndexOfChatDomain != -1) {
        _adaUserTheme.chatDomain = cursor.getString(_cursorIndexOfChatDomain);
      }
      if (_cursorIndexOfHelpdeskEmail != -1) {
        _adaUserTheme.helpdeskEmail = cursor.getString(_cursorIndexOfHelpdeskEmail);
      }
      if (_cursorIndexOfContactPatternEN != -1) {
        _adaUserTheme.contactPatternEN = cursor.getString(_cursorIndexOfContactPatternEN);
      }
      if (_cursorIndexOfLogLocation != -1) {
        _adaUserTheme.logLocation = cursor.getString(_cursorIndexOfLogLocation);
      }
      if (_cursorIndexOfTintColor != -1) {
        _adaUserTheme.tintColor = cursor.getString(_cursorIndexOfTintColor);
      }
      if (_cursorIndexOfContactEmail != -1) {
        _adaUserTheme.contactEmail = cursor.getString(_cursorIndexOfContactEmail);
      }
      if (_cursorIndexOfSiteName != -1) {
        _adaUserTheme.siteName = cursor.getString(_cursorIndexOfSiteName);
      }
      if (_cursorIndexOfBgColor != -1) {
        _adaUserTheme.bgColor = cursor.getString(_cursorIndexOfBgColor);
      }
      if (_cursorIndexOfChatServerPort != -1) {
        _adaUserTheme.chatServerPort = cursor.getInt(_cursorIndexOfChatServerPort);
      }
      if (_cursorIndexOfConfigID != -1) {
        _adaUserTheme.configID = cursor.getInt(_cursorIndexOfConfigID);
      }
      if (_cursorIndexOfContactPattern != -1) {
        _adaUserTheme.contactPattern = cursor.getString(_cursorIndexOfContactPattern);
      }
      if (_cursorIndexOfContactCategory != -1) {
        _adaUserTheme.contactCategory = cursor.getString(_cursorIndexOfContactCategory);
      }
      if (_cursorIndexOfId != -1) {
        _adaUserTheme.id = cursor.getInt(_cursorIndexOfId);
      }
      if (_cursorIndexOfChatUserGrpEnabled != -1) {
        _adaUserTheme.chatUserGrpEnabled = cursor.getInt(_cursorIndexOfChatUserGrpEnabled);
      }
      if (_cursorIndexOfHelpdeskTel != -1) {
        _adaUserTheme.helpdeskTel = cursor.getString(_cursorIndexOfHelpdeskTel);
      }
    return _adaUserTheme;
  }
}
