/*
 * Defines the Room database that exposes the four DAOs and hands out one shared instance, built on
 * first use. The builder registers the migration from schema version 10 to 11, which adds columns
 * the contact DAO reads and writes.
 */
package gable.sto.adacore.dao;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import gable.sto.adacore.utils.ADAKey;

public abstract class ADARoomDatabase extends RoomDatabase {

    public abstract ADAUserDao adaUserDao();
    public abstract ADAContactUserDao adaContactUserDao();
    public abstract ADAUserThemeDao adaUserThemeDao();
    public abstract ADACacheDao adaCacheDao();

    private static volatile ADARoomDatabase INSTANCE;

    public static ADARoomDatabase getDatabase(final Context context) {
        // The volatile field lets the unlocked check see a fully built instance, and the second
        // check under the lock stops two threads that both saw null from building twice.
        if (INSTANCE == null) {
            synchronized (ADARoomDatabase.class) {
                if (INSTANCE == null) {
                    // The application context keeps the database from holding the caller's own
                    // context.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            ADARoomDatabase.class,
                            ADAKey.KEY_DATABASE_NAME)
                            .addMigrations(MIGRATION_10_11)
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Adds four cover-image text columns, ans_choices text and is_answer integer, all nullable so
     * existing rows get NULL; without it Room cannot open a version-10 database at version 11.
     */
    static final Migration MIGRATION_10_11 = new Migration(10, 11) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE 'ada_contact_user' ADD COLUMN 'recent_cover_image' TEXT");
            database.execSQL("ALTER TABLE 'ada_contact_user' ADD COLUMN 'service_cover_image' TEXT");
            database.execSQL("ALTER TABLE 'ada_contact_user' ADD COLUMN 'message_cover_image' TEXT");
            database.execSQL("ALTER TABLE 'ada_contact_user' ADD COLUMN 'people_cover_image' TEXT");
            database.execSQL("ALTER TABLE 'ada_contact_user' ADD COLUMN 'ans_choices' TEXT");
            database.execSQL("ALTER TABLE 'ada_contact_user' ADD COLUMN 'is_answer' INTEGER");
        }
    };

}
