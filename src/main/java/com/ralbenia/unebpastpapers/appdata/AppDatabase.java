/*
 * Defines the Room database that holds grades, subjects, favourite subjects and notifications,
 * reached through one process-wide instance built on the first request. The builder registers four
 * hand-written migrations that Room chains to bring an older file up to the current schema. The
 * abstract DAO getters are implemented by the concrete AppDatabase_Impl subclass.
 */
package com.ralbenia.unebpastpapers.appdata;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.ralbenia.unebpastpapers.models.FavSubjectDao;
import com.ralbenia.unebpastpapers.models.GradeDao;
import com.ralbenia.unebpastpapers.models.NotificationDao;
import com.ralbenia.unebpastpapers.models.SubjectDao;

public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;

    /**
     * synchronized so two threads calling at once cannot both see null and build two database
     * objects over the same file; the application context keeps the instance from holding on to
     * whatever shorter-lived context the caller passed.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            // "app_db" is the file name, so renaming it would open a new, empty database. Room
            // chains the migrations by start and end version: a file at version 3 runs 3_4, then
            // 4_5, then 5_6. allowMainThreadQueries turns off Room's check that throws when a
            // query runs on the main thread.
            instance = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, "app_db")
                    .addMigrations(MIGRATION_2_3)
                    .addMigrations(MIGRATION_3_4)
                    .addMigrations(MIGRATION_4_5)
                    .addMigrations(MIGRATION_5_6)
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }

    /**
     * Subjects is dropped and recreated rather than altered, so rows it held at version 2 are not
     * carried over, and Grades and ExamPapers start empty.
     */
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("DROP TABLE Subjects");
            database.execSQL("CREATE TABLE Grades (id INTEGER NOT NULL, gradeName TEXT, gradeSlug TEXT, PRIMARY KEY(id))");
            database.execSQL("CREATE TABLE Subjects (id INTEGER NOT NULL, gradeSlug TEXT, subjectName TEXT, subjectSlug TEXT, PRIMARY KEY(id))");
            database.execSQL("CREATE TABLE ExamPapers (id INTEGER NOT NULL, gradeSlug TEXT, subjectSlug TEXT, examYear TEXT, examPaperName TEXT, documentList TEXT, PRIMARY KEY(id))");

        }
    };

    /**
     * Moves exam papers into a TEXT examPapers column on Subjects; both old tables are dropped, so
     * their rows are not copied.
     */
    static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("DROP TABLE Subjects");
            database.execSQL("DROP TABLE ExamPapers");
            database.execSQL("CREATE TABLE Subjects (id INTEGER NOT NULL, gradeSlug TEXT, subjectName TEXT, subjectSlug TEXT, examPapers TEXT, PRIMARY KEY(id), UNIQUE(subjectSlug))");
            database.execSQL("CREATE TABLE DownloadedDocs (id INTEGER NOT NULL, documentName TEXT, documentSlug TEXT, PRIMARY KEY(id), UNIQUE(documentSlug))");
            database.execSQL("CREATE TABLE Notifications (id INTEGER NOT NULL, notificationTitle TEXT, notificationBody TEXT, isRead INTEGER NOT NULL, PRIMARY KEY(id))");
            // ALTER TABLE cannot add a UNIQUE constraint, so downloads are copied into a new table
            // that maps paperName to documentName and paperSlug to documentSlug, then the old
            // table is dropped and the new one takes its name. If two old rows share a paperSlug,
            // the UNIQUE constraint makes this copy fail and the migration throws.
            database.execSQL("INSERT INTO DownloadedDocs (id, documentName, documentSlug)"
                    + "SELECT id ,paperName, paperSlug FROM DownloadedFiles");
            database.execSQL("DROP TABLE DownloadedFiles");
            database.execSQL("ALTER TABLE DownloadedDocs RENAME TO DownloadedFiles");
        }
    };

    /**
     * SQLite cannot change a column's type, hence the copy, drop and rename. CAST turns an integer
     * id such as 12 into the text '12'; OR IGNORE skips a row that would clash on the key or on
     * subjectSlug instead of failing.
     */
    static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Create new table with updated schema
            database.execSQL("CREATE TABLE Subjects_new (id TEXT NOT NULL, gradeSlug TEXT, " +
                    "subjectName TEXT, subjectSlug TEXT, examPapers TEXT, PRIMARY KEY(id), " +
                    "UNIQUE(subjectSlug))");
            
            // Copy data from old table to new table, converting id to String
            database.execSQL("INSERT OR IGNORE INTO Subjects_new (id, gradeSlug, subjectName, " +
                    "subjectSlug, examPapers) " +
                    "SELECT CAST(id AS TEXT), gradeSlug, subjectName, subjectSlug, examPapers " +
                    "FROM Subjects");
            
            // Drop old table
            database.execSQL("DROP TABLE Subjects");
            
            // Rename new table to old table name
            database.execSQL("ALTER TABLE Subjects_new RENAME TO Subjects");
        }
    };

    static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // DownloadedFiles is not part of the version 6 schema, and AppDatabase_Impl does not
            // validate it. FavSubjects and its unique index are new in version 6.
            database.execSQL("DROP TABLE DownloadedFiles");
            // These statements match the ones in AppDatabase_Impl.createAllTables, which the
            // schema check after migration compares against; IF NOT EXISTS keeps a rerun from
            // throwing.
            database.execSQL("CREATE TABLE IF NOT EXISTS `FavSubjects` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subjectName` TEXT, `subjectSlug` TEXT)");
            // The unique index rejects a second favourite with the same subjectSlug, though SQLite
            // still accepts several rows whose subjectSlug is NULL.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_FavSubjects_subjectSlug` ON `FavSubjects` (`subjectSlug`)");
        }
    };

    /**
     * AppDatabase_Impl builds each of these four DAOs once and hands back the same object on later
     * calls.
     */
    public abstract GradeDao gradeDao();

    public abstract SubjectDao subjectDao();

    public abstract FavSubjectDao favSubjectDao();

    public abstract NotificationDao notificationDao();
}
