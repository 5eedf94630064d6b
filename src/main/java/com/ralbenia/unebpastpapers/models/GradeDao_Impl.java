/*
 * Stores grades in the Grades table through the RoomDatabase given to the constructor, in the same
 * shape as the favourite-subject store. Three adapters built once bind a Grade's id, gradeName and
 * gradeSlug to INSERT, DELETE and UPDATE statements. Every write runs inside a blocking write
 * transaction. Reads map rows into new Grade objects ordered by id, either once or again after
 * each change to the table through LiveData. Unlike that store, ids are inserted exactly as given,
 * and a whole list can be written in one transaction.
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
public final class GradeDao_Impl implements GradeDao {
  private final RoomDatabase __db;

  // OR REPLACE makes an insert that clashes on a key overwrite the existing row rather than fail.
  private final EntityInsertAdapter<Grade> __insertAdapterOfGrade;

  // Deletes by id only; the name and slug of the passed Grade are ignored.
  private final EntityDeleteOrUpdateAdapter<Grade> __deleteAdapterOfGrade;

  // Rewrites all columns of the row with the same id. OR ABORT turns a constraint clash into an
  // error that undoes the statement.
  private final EntityDeleteOrUpdateAdapter<Grade> __updateAdapterOfGrade;

  public GradeDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfGrade = new EntityInsertAdapter<Grade>() {
      @Override
      protected String createQuery() {
        // The id is bound as is, with no nullif, so a Grade with id 0 is stored under id 0. A
        // later insert that clashes on that id replaces it.
        return "INSERT OR REPLACE INTO `Grades` (`id`,`gradeName`,`gradeSlug`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final Grade entity) {
        statement.bindLong(1, entity.getId());
        // bindText needs a non-null String, so null names, and likewise null slugs, go through
        // bindNull.
        if (entity.getGradeName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getGradeName());
        }
        if (entity.getGradeSlug() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getGradeSlug());
        }
      }
    };
    this.__deleteAdapterOfGrade = new EntityDeleteOrUpdateAdapter<Grade>() {
      @Override
      protected String createQuery() {
        return "DELETE FROM `Grades` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final Grade entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfGrade = new EntityDeleteOrUpdateAdapter<Grade>() {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `Grades` SET `id` = ?,`gradeName` = ?,`gradeSlug` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final Grade entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getGradeName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getGradeName());
        }
        if (entity.getGradeSlug() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getGradeSlug());
        }
        // The WHERE slot repeats the id from slot 1, so the row keeps its id. If no row has that
        // id, nothing is written and no error is raised.
        statement.bindLong(4, entity.getId());
      }
    };
  }

  @Override
  public void insert(final Grade grade) {
    // Read-only false and in-transaction true: the caller blocks while the row is written in a
    // write transaction.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfGrade.insert(_connection, grade);
      return null;
    });
  }

  @Override
  public void insertAll(final List<Grade> gradeList) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The list form runs the insert for each Grade in turn within this one transaction. An
      // exception part-way rolls back the earlier rows as well.
      __insertAdapterOfGrade.insert(_connection, gradeList);
      return null;
    });
  }

  @Override
  public void delete(final Grade grade) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // Removes the row whose id matches. A missing id is not an error.
      __deleteAdapterOfGrade.handle(_connection, grade);
      return null;
    });
  }

  @Override
  public void update(final Grade grade) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfGrade.handle(_connection, grade);
      return null;
    });
  }

  @Override
  public LiveData<List<Grade>> getAllLive() {
    final String _sql = "SELECT * FROM Grades ORDER BY id";
    // The LiveData re-runs this query after writes to Grades while it is observed, so inserts,
    // updates and deletes all reach observers as a new list.
    return __db.getInvalidationTracker().createLiveData(new String[] {"Grades"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Columns are found by name since SELECT * uses the table's order. A missing column
        // throws.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfGradeName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gradeName");
        final int _columnIndexOfGradeSlug = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gradeSlug");
        final List<Grade> _result = new ArrayList<Grade>();
        while (_stmt.step()) {
          final Grade _item;
          _item = new Grade();
          final int _tmpId;
          // The long id is narrowed to int, keeping the low 32 bits: 4294967297 would read back as
          // 1.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _item.setId(_tmpId);
          final String _tmpGradeName;
          if (_stmt.isNull(_columnIndexOfGradeName)) {
            _tmpGradeName = null;
          } else {
            _tmpGradeName = _stmt.getText(_columnIndexOfGradeName);
          }
          _item.setGradeName(_tmpGradeName);
          final String _tmpGradeSlug;
          if (_stmt.isNull(_columnIndexOfGradeSlug)) {
            _tmpGradeSlug = null;
          } else {
            _tmpGradeSlug = _stmt.getText(_columnIndexOfGradeSlug);
          }
          _item.setGradeSlug(_tmpGradeSlug);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<Grade> getAll() {
    final String _sql = "SELECT * FROM Grades ORDER BY id";
    // Read-only and outside a transaction: one blocking read that returns an empty list, never
    // null, when the table is empty.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfGradeName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gradeName");
        final int _columnIndexOfGradeSlug = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gradeSlug");
        final List<Grade> _result = new ArrayList<Grade>();
        while (_stmt.step()) {
          final Grade _item;
          _item = new Grade();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _item.setId(_tmpId);
          final String _tmpGradeName;
          if (_stmt.isNull(_columnIndexOfGradeName)) {
            _tmpGradeName = null;
          } else {
            _tmpGradeName = _stmt.getText(_columnIndexOfGradeName);
          }
          _item.setGradeName(_tmpGradeName);
          final String _tmpGradeSlug;
          if (_stmt.isNull(_columnIndexOfGradeSlug)) {
            _tmpGradeSlug = null;
          } else {
            _tmpGradeSlug = _stmt.getText(_columnIndexOfGradeSlug);
          }
          _item.setGradeSlug(_tmpGradeSlug);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Grade get(final String gradeSlug) {
    final String _sql = "SELECT * FROM Grades WHERE gradeSlug = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null slug is bound as NULL, and gradeSlug = NULL never matches in SQL, so the method
        // then returns null.
        if (gradeSlug == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, gradeSlug);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfGradeName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gradeName");
        final int _columnIndexOfGradeSlug = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gradeSlug");
        final Grade _result;
        // Only the first matching row is read. With no match, the result is null.
        if (_stmt.step()) {
          _result = new Grade();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _result.setId(_tmpId);
          final String _tmpGradeName;
          if (_stmt.isNull(_columnIndexOfGradeName)) {
            _tmpGradeName = null;
          } else {
            _tmpGradeName = _stmt.getText(_columnIndexOfGradeName);
          }
          _result.setGradeName(_tmpGradeName);
          final String _tmpGradeSlug;
          if (_stmt.isNull(_columnIndexOfGradeSlug)) {
            _tmpGradeSlug = null;
          } else {
            _tmpGradeSlug = _stmt.getText(_columnIndexOfGradeSlug);
          }
          _result.setGradeSlug(_tmpGradeSlug);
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
  public void deleteAll() {
    // Removes every grade in one write transaction. Observers of getAllLive then receive an empty
    // list.
    final String _sql = "DELETE FROM Grades";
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
