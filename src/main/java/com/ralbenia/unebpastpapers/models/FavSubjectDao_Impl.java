/*
 * Stores favourite subjects in the FavSubjects table through the RoomDatabase passed to the
 * constructor. Three statement adapters are built once in the constructor and bind a FavSubject's
 * id, subjectName and subjectSlug to INSERT, DELETE and UPDATE statements. Each write method runs
 * one of these adapters, or a raw DELETE, inside a blocking write transaction. Reads prepare a
 * SELECT, find column positions by name and copy each row into a new FavSubject. They run either
 * once on the calling thread or again whenever the table changes, through LiveData. Statements
 * these methods prepare themselves are closed in a finally block.
 */
package com.ralbenia.unebpastpapers.models;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FavSubjectDao_Impl implements FavSubjectDao {
  // Database whose connections run every query and write here; it also drives the change tracking
  // behind getAllLive.
  private final RoomDatabase __db;

  // Writes all three columns. With OR REPLACE, a row that clashes on a key is removed first, so
  // inserting a FavSubject whose id 5 already exists overwrites row 5 instead of failing.
  private final EntityInsertAdapter<FavSubject> __insertAdapterOfFavSubject;

  // Matches by id alone, so the name and slug of the passed object have no effect on which row is
  // removed.
  private final EntityDeleteOrUpdateAdapter<FavSubject> __deleteAdapterOfFavSubject;

  // Rewrites every column of the row whose id equals the object's id. OR ABORT makes a constraint
  // clash end the statement with an error and undo its change.
  private final EntityDeleteOrUpdateAdapter<FavSubject> __updateAdapterOfFavSubject;

  public FavSubjectDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfFavSubject = new EntityInsertAdapter<FavSubject>() {
      @Override
      protected String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL, so an object with id 0 never reaches the table
        // with 0 as its id. Any other id, for example 7, is stored as 7.
        return "INSERT OR REPLACE INTO `FavSubjects` (`id`,`subjectName`,`subjectSlug`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final FavSubject entity) {
        statement.bindLong(1, entity.getId());
        // bindText takes a non-null String, so a null name goes through bindNull. The slug in slot
        // 3 gets the same check.
        if (entity.getSubjectName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getSubjectName());
        }
        if (entity.getSubjectSlug() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getSubjectSlug());
        }
      }
    };
    this.__deleteAdapterOfFavSubject = new EntityDeleteOrUpdateAdapter<FavSubject>() {
      @Override
      protected String createQuery() {
        return "DELETE FROM `FavSubjects` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final FavSubject entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfFavSubject = new EntityDeleteOrUpdateAdapter<FavSubject>() {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `FavSubjects` SET `id` = ?,`subjectName` = ?,`subjectSlug` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final FavSubject entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getSubjectName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getSubjectName());
        }
        if (entity.getSubjectSlug() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getSubjectSlug());
        }
        // Slot 4 is the WHERE id and repeats the id from slot 1, so an update never moves a row to
        // a new id. An object whose id matches no row changes nothing.
        statement.bindLong(4, entity.getId());
      }
    };
  }

  @Override
  public void insert(final FavSubject favSubject) {
    // The flags are read-only false and in-transaction true, so the insert blocks the caller and
    // runs in a write transaction.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfFavSubject.insert(_connection, favSubject);
      return null;
    });
  }

  @Override
  public void delete(final FavSubject favSubject) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // handle runs the id-based DELETE. An object whose id is absent leaves the table unchanged.
      __deleteAdapterOfFavSubject.handle(_connection, favSubject);
      return null;
    });
  }

  @Override
  public void update(final FavSubject favSubject) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfFavSubject.handle(_connection, favSubject);
      return null;
    });
  }

  @Override
  public LiveData<List<FavSubject>> getAllLive() {
    final String _sql = "SELECT * FROM FavSubjects ORDER BY subjectName ASC";
    // The invalidation tracker reruns this lambda after writes to FavSubjects while the LiveData
    // has active observers. Insert, update and both deletes therefore push a fresh sorted list.
    // false runs the query outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"FavSubjects"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Positions are looked up by name because SELECT * follows the table's own column order. A
        // missing column throws rather than filling the wrong field.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfSubjectName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subjectName");
        final int _columnIndexOfSubjectSlug = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subjectSlug");
        final List<FavSubject> _result = new ArrayList<FavSubject>();
        // step moves one row per loop and returns false after the last, so an empty table gives an
        // empty list, not null.
        while (_stmt.step()) {
          final FavSubject _item;
          _item = new FavSubject();
          final int _tmpId;
          // The id is read as a long and cast to int, which keeps only the low 32 bits: a stored
          // 4294967297 would come back as 1.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _item.setId(_tmpId);
          final String _tmpSubjectName;
          if (_stmt.isNull(_columnIndexOfSubjectName)) {
            _tmpSubjectName = null;
          } else {
            _tmpSubjectName = _stmt.getText(_columnIndexOfSubjectName);
          }
          _item.setSubjectName(_tmpSubjectName);
          final String _tmpSubjectSlug;
          if (_stmt.isNull(_columnIndexOfSubjectSlug)) {
            _tmpSubjectSlug = null;
          } else {
            _tmpSubjectSlug = _stmt.getText(_columnIndexOfSubjectSlug);
          }
          _item.setSubjectSlug(_tmpSubjectSlug);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<FavSubject> getAll() {
    final String _sql = "SELECT * FROM FavSubjects ORDER BY subjectName ASC";
    // Read-only true and in-transaction false. The query runs once on a read connection and blocks
    // the caller until the sorted list is built.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfSubjectName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subjectName");
        final int _columnIndexOfSubjectSlug = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subjectSlug");
        final List<FavSubject> _result = new ArrayList<FavSubject>();
        while (_stmt.step()) {
          final FavSubject _item;
          _item = new FavSubject();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _item.setId(_tmpId);
          final String _tmpSubjectName;
          if (_stmt.isNull(_columnIndexOfSubjectName)) {
            _tmpSubjectName = null;
          } else {
            _tmpSubjectName = _stmt.getText(_columnIndexOfSubjectName);
          }
          _item.setSubjectName(_tmpSubjectName);
          final String _tmpSubjectSlug;
          if (_stmt.isNull(_columnIndexOfSubjectSlug)) {
            _tmpSubjectSlug = null;
          } else {
            _tmpSubjectSlug = _stmt.getText(_columnIndexOfSubjectSlug);
          }
          _item.setSubjectSlug(_tmpSubjectSlug);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public FavSubject get(final String subjectSlug) {
    final String _sql = "SELECT * FROM FavSubjects WHERE subjectSlug = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null slug is bound as NULL. Because subjectSlug = NULL is never true in SQL, such a
        // call returns null.
        if (subjectSlug == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, subjectSlug);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfSubjectName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subjectName");
        final int _columnIndexOfSubjectSlug = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subjectSlug");
        final FavSubject _result;
        // Only the first row is read, so extra rows with the same slug are ignored. No match gives
        // null.
        if (_stmt.step()) {
          _result = new FavSubject();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _result.setId(_tmpId);
          final String _tmpSubjectName;
          if (_stmt.isNull(_columnIndexOfSubjectName)) {
            _tmpSubjectName = null;
          } else {
            _tmpSubjectName = _stmt.getText(_columnIndexOfSubjectName);
          }
          _result.setSubjectName(_tmpSubjectName);
          final String _tmpSubjectSlug;
          if (_stmt.isNull(_columnIndexOfSubjectSlug)) {
            _tmpSubjectSlug = null;
          } else {
            _tmpSubjectSlug = _stmt.getText(_columnIndexOfSubjectSlug);
          }
          _result.setSubjectSlug(_tmpSubjectSlug);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void delete(final String subjectSlug) {
    // Deletes every row carrying this slug, unlike delete(FavSubject), which goes by id. A null
    // slug matches no row.
    final String _sql = "DELETE FROM FavSubjects WHERE subjectSlug = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (subjectSlug == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, subjectSlug);
        }
        // One step executes the DELETE. The statement returns no rows, so the result of step is
        // not needed.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteAll() {
    // Empties the table in one statement inside a write transaction. Live lists from getAllLive
    // then re-query and emit an empty list.
    final String _sql = "DELETE FROM FavSubjects";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
