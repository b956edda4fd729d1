/*
 * Declares theme access: getTheme looks up the ada_theme row by its code key, and insert replaces
 * any row with the same code.
 */
package gable.sto.adacore.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import gable.sto.adacore.db.ADAUserTheme;

@Dao
public interface ADAUserThemeDao {

    @Query("SELECT * from ada_theme WHERE code = :code")
    ADAUserTheme getTheme(String code);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(ADAUserTheme userTheme);

}
