/*
 * Maps rows of the ada_contact_user table to and from ADAContactUser objects through a Room
 * database. Insert and delete go through entity adapters compiled once per instance. Updating the
 * last-contact time and clearing the table use shared statements that are acquired, run inside a
 * transaction and then released. Every write commits only when its statement completes without
 * throwing. Reading returns up to ten contacts, latest last_contact first, each mapped by
 * entityCursorConverter, which must use the column names the insert lists. Dates and the answer
 * flag are stored as integers and turned back into objects on read.
 */
package gable.sto.adacore.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import gable.sto.adacore.db.ADAContactUser;
import gable.sto.adacore.utils.Converters;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ADAContactUserDao_Impl implements ADAContactUserDao {
  private final RoomDatabase __db;

  /**
   * Writes all 35 columns of a contact in one statement.
   */
  private final EntityInsertionAdapter __insertionAdapterOfADAContactUser;

  /**
   * Matches on the id column only, so every other field of the passed object is ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfADAContactUser;

  /**
   * Shared statements compile their SQL once and are lent to one caller at a time through acquire
   * and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastContact;

  private final SharedSQLiteStatement __preparedStmtOfClearAllContact;

  /**
   * Only builds the adapters and statements; no SQL runs until a DAO method is called.
   */
  public ADAContactUserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfADAContactUser = new EntityInsertionAdapter<gable.sto.adacore.db.ADAContactUser>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a row that conflicts on a unique key and leaves the existing row
        // unchanged, unlike the cache table's OR REPLACE. Placeholders 1 to 35 follow this column
        // order, and bind must use the same positions.
        return "INSERT OR IGNORE INTO `ada_contact_user`(`agent`,`contact_cover_image`,`insert_time`,`firstname_th`,`company_th`,`company_en`,`id`,`email`,`firstNameEN`,`ext`,`user_group`,`user_image`,`mobile`,`lastname_th`,`phoneNo`,`call_id`,`unit`,`site`,`user_id`,`contact_display`,`unitid`,`position`,`nickname_th`,`lastname_en`,`contact_display_en`,`group_seq`,`last_contact`,`raw`,`columns`,`recent_cover_image`,`service_cover_image`,`message_cover_image`,`people_cover_image`,`is_answer`,`ans_choices`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, gable.sto.adacore.db.ADAContactUser value) {
        // agent and id are bound directly as longs; every other field is null-checked so that
        // bindString only gets non-null text and a missing value becomes SQL NULL.
        stmt.bindLong(1, value.agent);
        if (value.contactCoverImage == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.contactCoverImage);
        }
        if (value.insertTime == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.insertTime);
        }
        if (value.firstNameTH == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.firstNameTH);
        }
        if (value.companyTH == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.companyTH);
        }
        if (value.companyEN == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.companyEN);
        }
        stmt.bindLong(7, value.id);
        if (value.email == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.email);
        }
        if (value.firstNameEN == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.firstNameEN);
        }
        if (value.ext == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.ext);
        }
        if (value.userGroup == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.userGroup);
        }
        if (value.userImage == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.userImage);
        }
        if (value.mobile == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.mobile);
        }
        if (value.lastNameTH == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.lastNameTH);
        }
        if (value.phoneNo == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.phoneNo);
        }
        if (value.callID == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.callID);
        }
        if (value.unit == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.unit);
        }
        if (value.site == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.site);
        }
        if (value.userID == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.userID);
        }
        if (value.contactDisplay == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.contactDisplay);
        }
        if (value.unitID == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.unitID);
        }
        if (value.position == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.position);
        }
        if (value.nickNameTH == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.nickNameTH);
        }
        if (value.lastNameEN == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.lastNameEN);
        }
        if (value.contactDisplayEN == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.contactDisplayEN);
        }
        if (value.groupSeq == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.groupSeq);
        }
        final Long _tmp;
        // The Date becomes a Long through Converters.dateToTimestamp; a null result is stored as
        // NULL, anything else as an integer.
        _tmp = Converters.dateToTimestamp(value.lastContact);
        if (_tmp == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, _tmp);
        }
        if (value.raw == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.raw);
        }
        if (value.columns == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.columns);
        }
        if (value.recentCoverImage == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.recentCoverImage);
        }
        if (value.serviceConverImage == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.serviceConverImage);
        }
        if (value.messageConverImage == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.messageConverImage);
        }
        if (value.peopleConverImage == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.peopleConverImage);
        }
        final Integer _tmp_1;
        // The Boolean is stored as 1 for true, 0 for false and NULL when unset, so true is written
        // as 1 and read back as true.
        if (value.isAnswer == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.isAnswer ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindLong(34, _tmp_1);
        }
        if (value.ansChoices == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.ansChoices);
        }
      }
    };
    this.__deletionAdapterOfADAContactUser = new EntityDeletionOrUpdateAdapter<gable.sto.adacore.db.ADAContactUser>(__db) {
      @Override
      public String createQuery() {
        // Deletion keys on id alone; if no row has that id, nothing is removed and no error is
        // raised.
        return "DELETE FROM `ada_contact_user` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, gable.sto.adacore.db.ADAContactUser value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__preparedStmtOfUpdateLastContact = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The first placeholder takes the new time and the second the id, the order
        // updateLastContact binds them in.
        final String _query = "UPDATE ada_contact_user SET last_contact = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllContact = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ada_contact_user";
        return _query;
      }
    };
  }

  @Override
  public Long insert(final ADAContactUser item) {
    // Runs the insert in its own transaction. With OR IGNORE, a conflicting row makes
    // insertAndReturnId return -1 rather than the existing row's id.
    __db.beginTransaction();
    try {
      Long _result = __insertionAdapterOfADAContactUser.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ADAContactUser item) {
    // handle binds the item's id and runs the delete; the transaction commits only if that returns
    // without throwing.
    __db.beginTransaction();
    try {
      __deletionAdapterOfADAContactUser.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateLastContact(final int userID, final Date lasted_time) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastContact.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final Long _tmp;
      // When the converter yields null, last_contact is set to NULL, and getAllContact then lists
      // that row after every dated one because SQLite orders NULL lowest.
      _tmp = Converters.dateToTimestamp(lasted_time);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, userID);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastContact.release(_stmt);
    }
  }

  @Override
  public void clearAllContact() {
    // Deletes every row in one statement and transaction; the deleted count is discarded.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllContact.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAllContact.release(_stmt);
    }
  }

  @Override
  public List<ADAContactUser> getAllContact() {
    // Returns at most 10 contacts, highest last_contact first, with NULL times after all dated
    // rows. With 15 rows the 5 oldest are left out; with none the list is empty, not null.
    final String _sql = "SELECT * FROM ada_contact_user Order by last_contact desc LIMIT 10";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {

      // getCount sizes the list up front so it need not grow while rows are added.
      List<ADAContactUser> _result = new ArrayList<ADAContactUser>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        ADAContactUser _entity = entityCursorConverter(_cursor);
        _result.add(_entity);
      }
      // The finally block closes the cursor and releases the pooled query even if mapping a row
      // throws.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Each field is set only when its column exists; getColumnIndex returns -1 otherwise and the
   * field keeps the value a new ADAContactUser starts with. These names must match the insert's
   * column list, including mixed-case ones such as firstNameEN and phoneNo.
   */
  private ADAContactUser entityCursorConverter(Cursor cursor) {
    final int columnIndexOfAgent = cursor.getColumnIndex("agent");
    final int columnIndexOfContactCoverImage = cursor.getColumnIndex("contact_cover_image");
    final int columnIndexOfInsertTime = cursor.getColumnIndex("insert_time");
    final int columnIndexOfFirstNameTH = cursor.getColumnIndex("firstname_th");
    final int columnIndexOfCompanyTH = cursor.getColumnIndex("company_th");
    final int columnIndexOfCompanyEN = cursor.getColumnIndex("company_en");
    final int columnIndexOfId = cursor.getColumnIndex("id");
    final int columnIndexOfEmail = cursor.getColumnIndex("email");
    final int columnIndexOfFirstNameEN = cursor.getColumnIndex("firstNameEN");
    final int columnIndexOfExt = cursor.getColumnIndex("ext");
    final int columnIndexOfUserGroup = cursor.getColumnIndex("user_group");
    final int columnIndexOfUserImage = cursor.getColumnIndex("user_image");
    final int columnIndexOfMobile = cursor.getColumnIndex("mobile");
    final int columnIndexOfLastNameTH = cursor.getColumnIndex("lastname_th");
    final int columnIndexOfPhoneNo = cursor.getColumnIndex("phoneNo");
    final int columnIndexOfCallID = cursor.getColumnIndex("call_id");
    final int columnIndexOfUnit = cursor.getColumnIndex("unit");
    final int columnIndexOfSite = cursor.getColumnIndex("site");
    final int columnIndexOfUserID = cursor.getColumnIndex("user_id");
    final int columnIndexOfContactDisplay = cursor.getColumnIndex("contact_display");
    final int columnIndexOfUnitID = cursor.getColumnIndex("unitid");
    final int columnIndexOfPosition = cursor.getColumnIndex("position");
    final int columnIndexOfNickNameTH = cursor.getColumnIndex("nickname_th");
    final int columnIndexOfLastNameEN = cursor.getColumnIndex("lastname_en");
    final int columnIndexOfContactDisplayEN = cursor.getColumnIndex("contact_display_en");
    final int columnIndexOfGroupSeq = cursor.getColumnIndex("group_seq");
    final int columnIndexOfLastContact = cursor.getColumnIndex("last_contact");
    final int columnIndexOfRaw = cursor.getColumnIndex("raw");
    final int columnIndexOfColumns = cursor.getColumnIndex("columns");
    final int columnIndexOfRecentCoverImage = cursor.getColumnIndex("recent_cover_image");
    final int columnIndexOfServiceConverImage = cursor.getColumnIndex("service_cover_image");
    final int columnIndexOfMessageConverImage = cursor.getColumnIndex("message_cover_image");
    final int columnIndexOfPeopleConverImage = cursor.getColumnIndex("people_cover_image");
    final int columnIndexOfIsAnswer = cursor.getColumnIndex("is_answer");
    final int columnIndexOfAnsChoices = cursor.getColumnIndex("ans_choices");
    final ADAContactUser _entity = new ADAContactUser();
    if (columnIndexOfAgent != -1) {
      final int _tmp;
      _tmp = cursor.getInt(columnIndexOfAgent);
      _entity.agent = _tmp;
    }
    if (columnIndexOfContactCoverImage != -1) {
      _entity.contactCoverImage = cursor.getString(columnIndexOfContactCoverImage);
    }
    if (columnIndexOfInsertTime != -1) {
      _entity.insertTime = cursor.getString(columnIndexOfInsertTime);
    }
    if (columnIndexOfFirstNameTH != -1) {
      _entity.firstNameTH = cursor.getString(columnIndexOfFirstNameTH);
    }
    if (columnIndexOfCompanyTH != -1) {
      _entity.companyTH = cursor.getString(columnIndexOfCompanyTH);
    }
    if (columnIndexOfCompanyEN != -1) {
      _entity.companyEN = cursor.getString(columnIndexOfCompanyEN);
    }
    if (columnIndexOfId != -1) {
      _entity.id = cursor.getInt(columnIndexOfId);
    }
    if (columnIndexOfEmail != -1) {
      _entity.email = cursor.getString(columnIndexOfEmail);
    }
    if (columnIndexOfFirstNameEN != -1) {
      _entity.firstNameEN = cursor.getString(columnIndexOfFirstNameEN);
    }
    if (columnIndexOfExt != -1) {
      _entity.ext = cursor.getString(columnIndexOfExt);
    }
    if (columnIndexOfUserGroup != -1) {
      _entity.userGroup = cursor.getString(columnIndexOfUserGroup);
    }
    if (columnIndexOfUserImage != -1) {
      _entity.userImage = cursor.getString(columnIndexOfUserImage);
    }
    if (columnIndexOfMobile != -1) {
      _entity.mobile = cursor.getString(columnIndexOfMobile);
    }
    if (columnIndexOfLastNameTH != -1) {
      _entity.lastNameTH = cursor.getString(columnIndexOfLastNameTH);
    }
    if (columnIndexOfPhoneNo != -1) {
      _entity.phoneNo = cursor.getString(columnIndexOfPhoneNo);
    }
    if (columnIndexOfCallID != -1) {
      _entity.callID = cursor.getString(columnIndexOfCallID);
    }
    if (columnIndexOfUnit != -1) {
      _entity.unit = cursor.getString(columnIndexOfUnit);
    }
    if (columnIndexOfSite != -1) {
      _entity.site = cursor.getString(columnIndexOfSite);
    }
    if (columnIndexOfUserID != -1) {
      _entity.userID = cursor.getString(columnIndexOfUserID);
    }
    if (columnIndexOfContactDisplay != -1) {
      _entity.contactDisplay = cursor.getString(columnIndexOfContactDisplay);
    }
    if (columnIndexOfUnitID != -1) {
      _entity.unitID = cursor.getString(columnIndexOfUnitID);
    }
    if (columnIndexOfPosition != -1) {
      _entity.position = cursor.getString(columnIndexOfPosition);
    }
    if (columnIndexOfNickNameTH != -1) {
      _entity.nickNameTH = cursor.getString(columnIndexOfNickNameTH);
    }
    if (columnIndexOfLastNameEN != -1) {
      _entity.lastNameEN = cursor.getString(columnIndexOfLastNameEN);
    }
    if (columnIndexOfContactDisplayEN != -1) {
      _entity.contactDisplayEN = cursor.getString(columnIndexOfContactDisplayEN);
    }
    if (columnIndexOfGroupSeq != -1) {
      _entity.groupSeq = cursor.getString(columnIndexOfGroupSeq);
    }
    if (columnIndexOfLastContact != -1) {
      final Long _tmp_1;
      // isNull is checked first because getLong on a NULL column does not yield null; this way a
      // NULL reaches Converters.fromTimestamp as null rather than as a number.
      if (cursor.isNull(columnIndexOfLastContact)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = cursor.getLong(columnIndexOfLastContact);
      }
      _entity.lastContact = Converters.fromTimestamp(_tmp_1);
    }
    if (columnIndexOfRaw != -1) {
      _entity.raw = cursor.getString(columnIndexOfRaw);
    }
    if (columnIndexOfColumns != -1) {
      _entity.columns = cursor.getString(columnIndexOfColumns);
    }
    if (columnIndexOfRecentCoverImage != -1) {
      _entity.recentCoverImage = cursor.getString(columnIndexOfRecentCoverImage);
    }
    if (columnIndexOfServiceConverImage != -1) {
      _entity.serviceConverImage = cursor.getString(columnIndexOfServiceConverImage);
    }
    if (columnIndexOfMessageConverImage != -1) {
      _entity.messageConverImage = cursor.getString(columnIndexOfMessageConverImage);
    }
    if (columnIndexOfPeopleConverImage != -1) {
      _entity.peopleConverImage = cursor.getString(columnIndexOfPeopleConverImage);
    }
    if (columnIndexOfIsAnswer != -1) {
      final Integer _tmp_2;
      // Same null check as last_contact; then any nonzero value reads as true, 0 as false and NULL
      // as null, so a stored 2 would also read as true.
      if (cursor.isNull(columnIndexOfIsAnswer)) {
        _tmp_2 = null;
      } else {
        _tmp_2 = cursor.getInt(columnIndexOfIsAnswer);
      }
      _entity.isAnswer = _tmp_2 == null ? null : _tmp_2 != 0;
    }
    if (columnIndexOfAnsChoices != -1) {
      _entity.ansChoices = cursor.getString(columnIndexOfAnsChoices);
    }
    return _entity;
  }
}
