/*
 * Opens and describes the SQLite schema behind ADARoomDatabase: four entity tables (ada_users,
 * ada_theme, ada_cache, ada_contact_user) plus room_master_table. createOpenHelper wires a
 * RoomOpenHelper delegate that creates, drops and validates these tables for schema version 11,
 * and hands that callback to the configured open-helper factory. The same four table names also
 * feed the invalidation tracker and clearAllTables, so a new table has to be added in each of
 * those places. The DAO accessors lazily build one implementation per DAO type, each bound to this
 * database, using double-checked locking on volatile fields.
 */
package gable.sto.adacore.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ADARoomDatabase_Impl extends ADARoomDatabase {
  // Cached DAO, null until adaUserDao first runs; volatile so the unlocked null check in the
  // accessor sees a fully constructed object.
  private volatile ADAUserDao userDao;

  // Same lazy, volatile caching as userDao, filled by adaUserThemeDao.
  private volatile ADAUserThemeDao userThemeDao;

  // Filled once by adaCacheDao.
  private volatile ADACacheDao cacheDao;

  // Filled once by adaContactUserDao.
  private volatile ADAContactUserDao contactUserDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(11) declares schema version 11. Of the two hash strings passed after the delegate,
    // RoomOpenHelper checks the first against the identity_hash row written in createAllTables, so
    // any schema edit must change both together.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(11) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Composite primary key (id, usid, user_group): a REPLACE insert overwrites a row only
        // when all three values match, and usid and user_group may not be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ada_users` (`id` INTEGER NOT NULL, `usid` TEXT NOT NULL, `user_group` TEXT NOT NULL, `user_name` TEXT, `user_name_th` TEXT, `nickname` TEXT, `unit` TEXT, `create_date` TEXT, `picture` TEXT, `raw` TEXT, `login` INTEGER NOT NULL, PRIMARY KEY(`id`, `usid`, `user_group`))");
        // Keyed by code alone; id is an ordinary NOT NULL column here, so two themes may share an
        // id but never a code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ada_theme` (`chat_private_enabled` INTEGER NOT NULL, `contact_cover_image` TEXT, `code` TEXT NOT NULL, `chat_file_aging` INTEGER NOT NULL, `chat_org_grp_enabled` INTEGER NOT NULL, `chat_server` TEXT, `nostra_contact_numbers` TEXT, `site_detail` TEXT, `thought_web_form` TEXT, `chat_domain` TEXT, `helpdesk_email` TEXT, `contact_pattern_en` TEXT, `log_location` TEXT, `tint_color` TEXT, `contact_email` TEXT, `site_name` TEXT, `bg_color` TEXT, `chat_server_port` INTEGER NOT NULL, `config_id` INTEGER NOT NULL, `contact_pattern` TEXT, `contact_category` TEXT, `id` INTEGER NOT NULL, `chat_user_grp_enabled` INTEGER NOT NULL, `helpdesk_tel` TEXT, PRIMARY KEY(`code`))");
        // Key-value table holding one nullable data text per unique path.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ada_cache` (`path` TEXT NOT NULL, `data` TEXT, PRIMARY KEY(`path`))");
        // Keyed by id; last_contact and is_answer are nullable INTEGER columns, unlike agent,
        // which is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ada_contact_user` (`agent` INTEGER NOT NULL, `contact_cover_image` TEXT, `insert_time` TEXT, `firstname_th` TEXT, `company_th` TEXT, `company_en` TEXT, `id` INTEGER NOT NULL, `email` TEXT, `firstNameEN` TEXT, `ext` TEXT, `user_group` TEXT, `user_image` TEXT, `mobile` TEXT, `lastname_th` TEXT, `phoneNo` TEXT, `call_id` TEXT, `unit` TEXT, `site` TEXT, `user_id` TEXT, `contact_display` TEXT, `unitid` TEXT, `position` TEXT, `nickname_th` TEXT, `lastname_en` TEXT, `contact_display_en` TEXT, `group_seq` TEXT, `last_contact` INTEGER, `raw` TEXT, `columns` TEXT, `recent_cover_image` TEXT, `service_cover_image` TEXT, `message_cover_image` TEXT, `people_cover_image` TEXT, `is_answer` INTEGER, `ans_choices` TEXT, PRIMARY KEY(`id`))");
        // Bookkeeping table that the open helper reads to compare the stored identity hash with
        // the expected one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one bookkeeping row, even if the
        // tables are created again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"dc2d7fdea37eec204fc67ff97ddba3fc\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the four entity tables; room_master_table stays and is overwritten by the
        // INSERT OR REPLACE if createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `ada_users`");
        _db.execSQL("DROP TABLE IF EXISTS `ada_theme`");
        _db.execSQL("DROP TABLE IF EXISTS `ada_cache`");
        _db.execSQL("DROP TABLE IF EXISTS `ada_contact_user`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs each registered callback's onCreate in list order; when no callbacks were
        // registered the list is null and nothing happens.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the invalidation tracker initialised before user callbacks run, so
        // callbacks get a database whose change tracking is already in place.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with what TableInfo.read finds
        // on disk. The first table that differs throws IllegalStateException with both layouts in
        // the message, which stops the open.
        final HashMap<String, TableInfo.Column> _columnsAdaUsers = new HashMap<String, TableInfo.Column>(11);
        // The Column arguments are name, type, notNull and primary-key position. id, usid and
        // user_group get positions 1, 2 and 3, matching PRIMARY KEY(`id`, `usid`, `user_group`);
        // position 0 marks a non-key column.
        _columnsAdaUsers.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAdaUsers.put("usid", new TableInfo.Column("usid", "TEXT", true, 2));
        _columnsAdaUsers.put("user_group", new TableInfo.Column("user_group", "TEXT", true, 3));
        _columnsAdaUsers.put("user_name", new TableInfo.Column("user_name", "TEXT", false, 0));
        _columnsAdaUsers.put("user_name_th", new TableInfo.Column("user_name_th", "TEXT", false, 0));
        _columnsAdaUsers.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        _columnsAdaUsers.put("unit", new TableInfo.Column("unit", "TEXT", false, 0));
        _columnsAdaUsers.put("create_date", new TableInfo.Column("create_date", "TEXT", false, 0));
        _columnsAdaUsers.put("picture", new TableInfo.Column("picture", "TEXT", false, 0));
        _columnsAdaUsers.put("raw", new TableInfo.Column("raw", "TEXT", false, 0));
        _columnsAdaUsers.put("login", new TableInfo.Column("login", "INTEGER", true, 0));
        // ada_users declares no foreign keys or indices, so both expected sets are empty.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdaUsers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdaUsers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdaUsers = new TableInfo("ada_users", _columnsAdaUsers, _foreignKeysAdaUsers, _indicesAdaUsers);
        final TableInfo _existingAdaUsers = TableInfo.read(_db, "ada_users");
        // A mismatch in column name, type, nullability or key position aborts the open. For
        // example, a migration that left login nullable would fail here.
        if (! _infoAdaUsers.equals(_existingAdaUsers)) {
          throw new IllegalStateException("Migration didn't properly handle ada_users(gable.sto.adacore.db.ADAUser).\n"
                  + " Expected:\n" + _infoAdaUsers + "\n"
                  + " Found:\n" + _existingAdaUsers);
        }
        // Capacity 24 matches the 24 columns of ada_theme; only code carries a key position (1).
        final HashMap<String, TableInfo.Column> _columnsAdaTheme = new HashMap<String, TableInfo.Column>(24);
        _columnsAdaTheme.put("chat_private_enabled", new TableInfo.Column("chat_private_enabled", "INTEGER", true, 0));
        _columnsAdaTheme.put("contact_cover_image", new TableInfo.Column("contact_cover_image", "TEXT", false, 0));
        _columnsAdaTheme.put("code", new TableInfo.Column("code", "TEXT", true, 1));
        _columnsAdaTheme.put("chat_file_aging", new TableInfo.Column("chat_file_aging", "INTEGER", true, 0));
        _columnsAdaTheme.put("chat_org_grp_enabled", new TableInfo.Column("chat_org_grp_enabled", "INTEGER", true, 0));
        _columnsAdaTheme.put("chat_server", new TableInfo.Column("chat_server", "TEXT", false, 0));
        _columnsAdaTheme.put("nostra_contact_numbers", new TableInfo.Column("nostra_contact_numbers", "TEXT", false, 0));
        _columnsAdaTheme.put("site_detail", new TableInfo.Column("site_detail", "TEXT", false, 0));
        _columnsAdaTheme.put("thought_web_form", new TableInfo.Column("thought_web_form", "TEXT", false, 0));
        _columnsAdaTheme.put("chat_domain", new TableInfo.Column("chat_domain", "TEXT", false, 0));
        _columnsAdaTheme.put("helpdesk_email", new TableInfo.Column("helpdesk_email", "TEXT", false, 0));
        _columnsAdaTheme.put("contact_pattern_en", new TableInfo.Column("contact_pattern_en", "TEXT", false, 0));
        _columnsAdaTheme.put("log_location", new TableInfo.Column("log_location", "TEXT", false, 0));
        _columnsAdaTheme.put("tint_color", new TableInfo.Column("tint_color", "TEXT", false, 0));
        _columnsAdaTheme.put("contact_email", new TableInfo.Column("contact_email", "TEXT", false, 0));
        _columnsAdaTheme.put("site_name", new TableInfo.Column("site_name", "TEXT", false, 0));
        _columnsAdaTheme.put("bg_color", new TableInfo.Column("bg_color", "TEXT", false, 0));
        _columnsAdaTheme.put("chat_server_port", new TableInfo.Column("chat_server_port", "INTEGER", true, 0));
        _columnsAdaTheme.put("config_id", new TableInfo.Column("config_id", "INTEGER", true, 0));
        _columnsAdaTheme.put("contact_pattern", new TableInfo.Column("contact_pattern", "TEXT", false, 0));
        _columnsAdaTheme.put("contact_category", new TableInfo.Column("contact_category", "TEXT", false, 0));
        // id is notNull but has key position 0, matching its role as a plain column in the CREATE
        // TABLE above.
        _columnsAdaTheme.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsAdaTheme.put("chat_user_grp_enabled", new TableInfo.Column("chat_user_grp_enabled", "INTEGER", true, 0));
        _columnsAdaTheme.put("helpdesk_tel", new TableInfo.Column("helpdesk_tel", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdaTheme = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdaTheme = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdaTheme = new TableInfo("ada_theme", _columnsAdaTheme, _foreignKeysAdaTheme, _indicesAdaTheme);
        final TableInfo _existingAdaTheme = TableInfo.read(_db, "ada_theme");
        if (! _infoAdaTheme.equals(_existingAdaTheme)) {
          throw new IllegalStateException("Migration didn't properly handle ada_theme(gable.sto.adacore.db.ADAUserTheme).\n"
                  + " Expected:\n" + _infoAdaTheme + "\n"
                  + " Found:\n" + _existingAdaTheme);
        }
        // For ada_cache, path is the sole key (position 1) and data may be NULL.
        final HashMap<String, TableInfo.Column> _columnsAdaCache = new HashMap<String, TableInfo.Column>(2);
        _columnsAdaCache.put("path", new TableInfo.Column("path", "TEXT", true, 1));
        _columnsAdaCache.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdaCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdaCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdaCache = new TableInfo("ada_cache", _columnsAdaCache, _foreignKeysAdaCache, _indicesAdaCache);
        final TableInfo _existingAdaCache = TableInfo.read(_db, "ada_cache");
        if (! _infoAdaCache.equals(_existingAdaCache)) {
          throw new IllegalStateException("Migration didn't properly handle ada_cache(gable.sto.adacore.db.ADACache).\n"
                  + " Expected:\n" + _infoAdaCache + "\n"
                  + " Found:\n" + _existingAdaCache);
        }
        // The 35 expected columns of ada_contact_user, with id alone at key position 1.
        final HashMap<String, TableInfo.Column> _columnsAdaContactUser = new HashMap<String, TableInfo.Column>(35);
        _columnsAdaContactUser.put("agent", new TableInfo.Column("agent", "INTEGER", true, 0));
        _columnsAdaContactUser.put("contact_cover_image", new TableInfo.Column("contact_cover_image", "TEXT", false, 0));
        _columnsAdaContactUser.put("insert_time", new TableInfo.Column("insert_time", "TEXT", false, 0));
        _columnsAdaContactUser.put("firstname_th", new TableInfo.Column("firstname_th", "TEXT", false, 0));
        _columnsAdaContactUser.put("company_th", new TableInfo.Column("company_th", "TEXT", false, 0));
        _columnsAdaContactUser.put("company_en", new TableInfo.Column("company_en", "TEXT", false, 0));
        _columnsAdaContactUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAdaContactUser.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columnsAdaContactUser.put("firstNameEN", new TableInfo.Column("firstNameEN", "TEXT", false, 0));
        _columnsAdaContactUser.put("ext", new TableInfo.Column("ext", "TEXT", false, 0));
        _columnsAdaContactUser.put("user_group", new TableInfo.Column("user_group", "TEXT", false, 0));
        _columnsAdaContactUser.put("user_image", new TableInfo.Column("user_image", "TEXT", false, 0));
        _columnsAdaContactUser.put("mobile", new TableInfo.Column("mobile", "TEXT", false, 0));
        _columnsAdaContactUser.put("lastname_th", new TableInfo.Column("lastname_th", "TEXT", false, 0));
        _columnsAdaContactUser.put("phoneNo", new TableInfo.Column("phoneNo", "TEXT", false, 0));
        _columnsAdaContactUser.put("call_id", new TableInfo.Column("call_id", "TEXT", false, 0));
        _columnsAdaContactUser.put("unit", new TableInfo.Column("unit", "TEXT", false, 0));
        _columnsAdaContactUser.put("site", new TableInfo.Column("site", "TEXT", false, 0));
        _columnsAdaContactUser.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0));
        _columnsAdaContactUser.put("contact_display", new TableInfo.Column("contact_display", "TEXT", false, 0));
        _columnsAdaContactUser.put("unitid", new TableInfo.Column("unitid", "TEXT", false, 0));
        _columnsAdaContactUser.put("position", new TableInfo.Column("position", "TEXT", false, 0));
        _columnsAdaContactUser.put("nickname_th", new TableInfo.Column("nickname_th", "TEXT", false, 0));
        _columnsAdaContactUser.put("lastname_en", new TableInfo.Column("lastname_en", "TEXT", false, 0));
        _columnsAdaContactUser.put("contact_display_en", new TableInfo.Column("contact_display_en", "TEXT", false, 0));
        _columnsAdaContactUser.put("group_seq", new TableInfo.Column("group_seq", "TEXT", false, 0));
        // last_contact and is_answer are INTEGER with notNull false, so stored rows may hold NULL
        // in them.
        _columnsAdaContactUser.put("last_contact", new TableInfo.Column("last_contact", "INTEGER", false, 0));
        _columnsAdaContactUser.put("raw", new TableInfo.Column("raw", "TEXT", false, 0));
        _columnsAdaContactUser.put("columns", new TableInfo.Column("columns", "TEXT", false, 0));
        _columnsAdaContactUser.put("recent_cover_image", new TableInfo.Column("recent_cover_image", "TEXT", false, 0));
        _columnsAdaContactUser.put("service_cover_image", new TableInfo.Column("service_cover_image", "TEXT", false, 0));
        _columnsAdaContactUser.put("message_cover_image", new TableInfo.Column("message_cover_image", "TEXT", false, 0));
        _columnsAdaContactUser.put("people_cover_image", new TableInfo.Column("people_cover_image", "TEXT", false, 0));
        _columnsAdaContactUser.put("is_answer", new TableInfo.Column("is_answer", "INTEGER", false, 0));
        _columnsAdaContactUser.put("ans_choices", new TableInfo.Column("ans_choices", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdaContactUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdaContactUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdaContactUser = new TableInfo("ada_contact_user", _columnsAdaContactUser, _foreignKeysAdaContactUser, _indicesAdaContactUser);
        final TableInfo _existingAdaContactUser = TableInfo.read(_db, "ada_contact_user");
        if (! _infoAdaContactUser.equals(_existingAdaContactUser)) {
          throw new IllegalStateException("Migration didn't properly handle ada_contact_user(gable.sto.adacore.db.ADAContactUser).\n"
                  + " Expected:\n" + _infoAdaContactUser + "\n"
                  + " Found:\n" + _existingAdaContactUser);
        }
      }
    }, "dc2d7fdea37eec204fc67ff97ddba3fc", "2e50fd9c9fa9e49aa53cdee1e7045e46");
    // The database file name comes from the configuration; the factory opens the file and invokes
    // _openCallback as the database is created, opened or upgraded.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lists the same four tables created above; a table left off this list would not notify
    // observers when it changes.
    return new InvalidationTracker(this, "ada_users","ada_theme","ada_cache","ada_contact_user");
  }

  @Override
  public void clearAllTables() {
    // Refuses the main thread unless the configuration allows main-thread queries, because the
    // deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four DELETEs run in one transaction, so a failure part way through leaves every table
      // unchanged.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ada_users`");
      _db.execSQL("DELETE FROM `ada_theme`");
      _db.execSQL("DELETE FROM `ada_cache`");
      _db.execSQL("DELETE FROM `ada_contact_user`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs after endTransaction whether or not the deletes succeeded. A FULL checkpoint
      // copies the write-ahead log into the main file, then VACUUM reclaims the freed pages.
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ADAUserDao adaUserDao() {
    // Double-checked locking: the volatile read skips the lock once the DAO is set, and the second
    // check inside synchronized stops two threads from each building an ADAUserDao_Impl.
    if (userDao != null) {
      return userDao;
    } else {
      synchronized(this) {
        if(userDao == null) {
          userDao = new ADAUserDao_Impl(this);
        }
        return userDao;
      }
    }
  }

  @Override
  public ADAUserThemeDao adaUserThemeDao() {
    // Same lazy creation as adaUserDao; the theme DAO shares this database instance.
    if (userThemeDao != null) {
      return userThemeDao;
    } else {
      synchronized(this) {
        if(userThemeDao == null) {
          userThemeDao = new ADAUserThemeDao_Impl(this);
        }
        return userThemeDao;
      }
    }
  }

  @Override
  public ADACacheDao adaCacheDao() {
    // Built at most once under the lock, then returned without locking.
    if (cacheDao != null) {
      return cacheDao;
    } else {
      synchronized(this) {
        if(cacheDao == null) {
          cacheDao = new ADACacheDao_Impl(this);
        }
        return cacheDao;
      }
    }
  }

  @Override
  public ADAContactUserDao adaContactUserDao() {
    // Same pattern for the contact DAO.
    if (contactUserDao != null) {
      return contactUserDao;
    } else {
      synchronized(this) {
        if(contactUserDao == null) {
          contactUserDao = new ADAContactUserDao_Impl(this);
        }
        return contactUserDao;
      }
    }
  }
}
