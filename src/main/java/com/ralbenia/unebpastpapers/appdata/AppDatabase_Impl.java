/*
 * Implements AppDatabase for Room at schema version 6. Its open delegate creates every table in a
 * new file, records the schema identity hash, and after opening or migrating checks the four
 * tables against the expected columns and indices, failing on the first difference. It also names
 * the tables the invalidation tracker watches and lists each DAO's converters. It returns empty
 * auto-migration lists, so only the manual migrations from AppDatabase apply. Each DAO getter
 * builds its implementation once under a lock and returns the cached object afterwards.
 */
package com.ralbenia.unebpastpapers.appdata;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.ralbenia.unebpastpapers.models.FavSubjectDao;
import com.ralbenia.unebpastpapers.models.FavSubjectDao_Impl;
import com.ralbenia.unebpastpapers.models.GradeDao;
import com.ralbenia.unebpastpapers.models.GradeDao_Impl;
import com.ralbenia.unebpastpapers.models.NotificationDao;
import com.ralbenia.unebpastpapers.models.NotificationDao_Impl;
import com.ralbenia.unebpastpapers.models.SubjectDao;
import com.ralbenia.unebpastpapers.models.SubjectDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // volatile lets the unlocked null check in gradeDao see a DAO fully built by another thread
  // inside the synchronized block; the same holds for the three fields below.
  private volatile GradeDao _gradeDao;

  private volatile SubjectDao _subjectDao;

  private volatile FavSubjectDao _favSubjectDao;

  private volatile NotificationDao _notificationDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // 6 must equal the version the migration chain in AppDatabase ends at. The first hash is the
    // one createAllTables writes into room_master_table; Room compares the stored value with it on
    // open to catch a schema that changed without a version bump.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(6, "13bb55996e0e9931091e4128b5accdae", "57a9c60a44141d5a9549a28689575464") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // Runs only for a new database file, writing the version 6 tables directly instead of
        // going through the migrations.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `Grades` (`id` INTEGER NOT NULL, `gradeName` TEXT, `gradeSlug` TEXT, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `Subjects` (`id` TEXT NOT NULL, `gradeSlug` TEXT, `subjectName` TEXT, `subjectSlug` TEXT, `examPapers` TEXT, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `FavSubjects` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subjectName` TEXT, `subjectSlug` TEXT)");
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_FavSubjects_subjectSlug` ON `FavSubjects` (`subjectSlug`)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `Notifications` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `notificationTitle` TEXT, `notificationBody` TEXT, `isRead` INTEGER NOT NULL)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE under a fixed id keeps a single row, so running this again leaves one
        // hash rather than two.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '13bb55996e0e9931091e4128b5accdae')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Removes only the four entity tables; room_master_table is not dropped here.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `Grades`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `Subjects`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `FavSubjects`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `Notifications`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Starts change tracking on this connection so observers of the four tables hear about
        // writes.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Clears full-text-search sync triggers before any migration runs.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // Column arguments are name, declared type, NOT NULL, position in the primary key (0 when
        // outside it) and default; for Grades, id is INTEGER, not null and the first key column.
        final Map<String, TableInfo.Column> _columnsGrades = new HashMap<String, TableInfo.Column>(3);
        _columnsGrades.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGrades.put("gradeName", new TableInfo.Column("gradeName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGrades.put("gradeSlug", new TableInfo.Column("gradeSlug", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysGrades = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesGrades = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGrades = new TableInfo("Grades", _columnsGrades, _foreignKeysGrades, _indicesGrades);
        // TableInfo.read inspects the live table; equals compares columns, foreign keys and
        // indices, so a migration that leaves a different type or index fails the open.
        final TableInfo _existingGrades = TableInfo.read(connection, "Grades");
        // Returning on the first mismatch means later tables go unchecked; the message prints the
        // expected and found definitions, the place to start when a migration breaks.
        if (!_infoGrades.equals(_existingGrades)) {
          return new RoomOpenDelegate.ValidationResult(false, "Grades(com.ralbenia.unebpastpapers.models.Grade).\n"
                  + " Expected:\n" + _infoGrades + "\n"
                  + " Found:\n" + _existingGrades);
        }
        final Map<String, TableInfo.Column> _columnsSubjects = new HashMap<String, TableInfo.Column>(5);
        // Subjects.id is TEXT; a file whose migration left it INTEGER reads back INTEGER, equals
        // fails and the result names Subjects.
        _columnsSubjects.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubjects.put("gradeSlug", new TableInfo.Column("gradeSlug", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubjects.put("subjectName", new TableInfo.Column("subjectName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubjects.put("subjectSlug", new TableInfo.Column("subjectSlug", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubjects.put("examPapers", new TableInfo.Column("examPapers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysSubjects = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesSubjects = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSubjects = new TableInfo("Subjects", _columnsSubjects, _foreignKeysSubjects, _indicesSubjects);
        final TableInfo _existingSubjects = TableInfo.read(connection, "Subjects");
        if (!_infoSubjects.equals(_existingSubjects)) {
          return new RoomOpenDelegate.ValidationResult(false, "Subjects(com.ralbenia.unebpastpapers.models.Subject).\n"
                  + " Expected:\n" + _infoSubjects + "\n"
                  + " Found:\n" + _existingSubjects);
        }
        final Map<String, TableInfo.Column> _columnsFavSubjects = new HashMap<String, TableInfo.Column>(3);
        _columnsFavSubjects.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavSubjects.put("subjectName", new TableInfo.Column("subjectName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavSubjects.put("subjectSlug", new TableInfo.Column("subjectSlug", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysFavSubjects = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesFavSubjects = new HashSet<TableInfo.Index>(1);
        // The unique ascending index on subjectSlug is part of the expected shape, so
        // MIGRATION_5_6 must create it under this exact name.
        _indicesFavSubjects.add(new TableInfo.Index("index_FavSubjects_subjectSlug", true, Arrays.asList("subjectSlug"), Arrays.asList("ASC")));
        final TableInfo _infoFavSubjects = new TableInfo("FavSubjects", _columnsFavSubjects, _foreignKeysFavSubjects, _indicesFavSubjects);
        final TableInfo _existingFavSubjects = TableInfo.read(connection, "FavSubjects");
        if (!_infoFavSubjects.equals(_existingFavSubjects)) {
          return new RoomOpenDelegate.ValidationResult(false, "FavSubjects(com.ralbenia.unebpastpapers.models.FavSubject).\n"
                  + " Expected:\n" + _infoFavSubjects + "\n"
                  + " Found:\n" + _existingFavSubjects);
        }
        final Map<String, TableInfo.Column> _columnsNotifications = new HashMap<String, TableInfo.Column>(4);
        _columnsNotifications.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotifications.put("notificationTitle", new TableInfo.Column("notificationTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotifications.put("notificationBody", new TableInfo.Column("notificationBody", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // isRead is the only NOT NULL column outside a primary key, so a row without a read state
        // cannot be stored.
        _columnsNotifications.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysNotifications = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesNotifications = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotifications = new TableInfo("Notifications", _columnsNotifications, _foreignKeysNotifications, _indicesNotifications);
        final TableInfo _existingNotifications = TableInfo.read(connection, "Notifications");
        if (!_infoNotifications.equals(_existingNotifications)) {
          return new RoomOpenDelegate.ValidationResult(false, "Notifications(com.ralbenia.unebpastpapers.models.Notification).\n"
                  + " Expected:\n" + _infoNotifications + "\n"
                  + " Found:\n" + _existingNotifications);
        }
        // Reached only when all four tables matched.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // With no shadow tables or views, the tracker watches the four named tables directly; a new
    // entity table has to be added here, in clearAllTables and in dropAllTables.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Grades","Subjects","FavSubjects","Notifications");
  }

  @Override
  public void clearAllTables() {
    // Deletes rows from the four tables but keeps their definitions, so the schema and the stored
    // hash remain.
    super.performClear(false, "Grades", "Subjects", "FavSubjects", "Notifications");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Keyed by DAO interface; each value is the converter list that DAO's implementation reports.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(GradeDao.class, GradeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SubjectDao.class, SubjectDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FavSubjectDao.class, FavSubjectDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NotificationDao.class, NotificationDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty because the schema uses no auto-migrations; every version step comes from the
    // Migration objects registered in AppDatabase.getInstance.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public GradeDao gradeDao() {
    // Fast path with no lock once the DAO exists; the check repeats inside the lock because
    // another thread may have built it while this one waited.
    if (_gradeDao != null) {
      return _gradeDao;
    } else {
      synchronized(this) {
        if(_gradeDao == null) {
          // The DAO is given this database, so it works through this instance and its connections.
          _gradeDao = new GradeDao_Impl(this);
        }
        return _gradeDao;
      }
    }
  }

  @Override
  public SubjectDao subjectDao() {
    if (_subjectDao != null) {
      return _subjectDao;
    } else {
      synchronized(this) {
        if(_subjectDao == null) {
          _subjectDao = new SubjectDao_Impl(this);
        }
        return _subjectDao;
      }
    }
  }

  // Same double-checked pattern as gradeDao, locking on the same object.
  @Override
  public FavSubjectDao favSubjectDao() {
    if (_favSubjectDao != null) {
      return _favSubjectDao;
    } else {
      synchronized(this) {
        if(_favSubjectDao == null) {
          _favSubjectDao = new FavSubjectDao_Impl(this);
        }
        return _favSubjectDao;
      }
    }
  }

  // Same pattern again; all four getters share the lock on this, so creating one DAO briefly
  // blocks creating another.
  @Override
  public NotificationDao notificationDao() {
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        if(_notificationDao == null) {
          _notificationDao = new NotificationDao_Impl(this);
        }
        return _notificationDao;
      }
    }
  }
}
