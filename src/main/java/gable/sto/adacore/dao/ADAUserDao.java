/*
 * Declares user persistence: insert replaces any row with the same composite key, getADAUser reads
 * the row with login = 1, and logout clears login on every row.
 */
package gable.sto.adacore.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import gable.sto.adacore.db.ADAUser;

@Dao
public interface ADAUserDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(ADAUser user);

    @Query("SELECT * FROM ada_users WHERE login = 1")
    ADAUser getADAUser();

    @Query("UPDATE ada_users SET login = 0")
    int logout();
}
