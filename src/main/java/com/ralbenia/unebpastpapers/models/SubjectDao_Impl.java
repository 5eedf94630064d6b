/*
 * Implements SubjectDao over a Room database: it turns Subject objects into rows of the Subjects
 * table and reads rows back into new Subject objects. Writes go through three adapters built once
 * in the constructor and run inside a blocking write transaction. Reads either block the caller
 * and return a list, or return LiveData that reruns the same query whenever the watched tables
 * change. The examPapers map is stored as JSON text in one column through TreeMapTypeConverter, so
 * the map's shape and the column's text round-trip through Gson on every write and read.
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
import java.util.TreeMap;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SubjectDao_Impl implements SubjectDao {
  // Database shared by every method; all connections, transactions and the invalidation tracker
  // used for LiveData come from it.
  private final RoomDatabase __db;

  // Built once and reused for insert and insertAll, so each call binds new values into the same
  // SQL instead of assembling a new statement.
  private final EntityInsertAdapter<Subject> __insertAdapter;

  // Delete and update each bind a Subject to a statement that matches rows by id only; the other
  // fields of the passed Subject play no part in which row is hit.
  private final EntityDeleteOrUpdateAdapter<Subject> __deleteAdapter;

  private final EntityDeleteOrUpdateAdapter<Subject> __updateAdapter;

  // All three adapters are created here, before any DAO method can run, so every method may assume
  // they are non-null.
  public SubjectDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapter = new EntityInsertAdapter<Subject>() {
      @Override
      protected String createQuery() {
        // OR REPLACE means a new row that clashes with an existing row on a unique key removes the
        // old row first, so inserting a Subject twice leaves one row with the newer values rather
        // than throwing.
        return "INSERT OR REPLACE INTO `Subjects` (`id`,`gradeSlug`,`subjectName`,`subjectSlug`,`examPapers`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final Subject entity) {
        // Each nullable String is checked first: a null becomes SQL NULL, and only non-null values
        // reach bindText. Positions are 1-based and follow the column order in the INSERT text
        // above.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getGradeSlug() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getGradeSlug());
        }
        if (entity.getSubjectName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getSubjectName());
        }
        if (entity.getSubjectSlug() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getSubjectSlug());
        }
        // The converter returns null for both a null map and an empty map, so either one is stored
        // as NULL. Reads turn NULL back into an empty TreeMap, so a Subject saved with a null map
        // comes back with an empty one, not null.
        final String _tmp = TreeMapTypeConverter.examPapersToJson(entity.getExamPapers());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, _tmp);
        }
      }
    };
    this.__deleteAdapter = new EntityDeleteOrUpdateAdapter<Subject>() {
      @Override
      protected String createQuery() {
        // With a null id the statement compares id = NULL, which SQL never treats as true, so such
        // a delete removes nothing.
        return "DELETE FROM `Subjects` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final Subject entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
      }
    };
    this.__updateAdapter = new EntityDeleteOrUpdateAdapter<Subject>() {
      @Override
      protected String createQuery() {
        // Every column is rewritten from the entity, and the WHERE clause uses the same id, so the
        // row keeps its id. If no row has that id, nothing changes and no error is raised.
        return "UPDATE OR ABORT `Subjects` SET `id` = ?,`gradeSlug` = ?,`subjectName` = ?,`subjectSlug` = ?,`examPapers` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final Subject entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getGradeSlug() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getGradeSlug());
        }
        if (entity.getSubjectName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getSubjectName());
        }
        if (entity.getSubjectSlug() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getSubjectSlug());
        }
        final String _tmp = TreeMapTypeConverter.examPapersToJson(entity.getExamPapers());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, _tmp);
        }
        // Position 6 feeds the WHERE clause; it must hold the same id as position 1, or the update
        // would move the row to a different key.
        if (entity.getId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getId());
        }
      }
    };
  }

  @Override
  public void insert(final Subject subject) {
    // The flags ask for a writable connection (not read-only) inside a transaction, and the call
    // blocks until the lambda finishes. The lambda returns null because the block must yield a
    // value even when the method returns nothing.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapter.insert(_connection, subject);
      return null;
    });
  }

  @Override
  public void insertAll(final List<Subject> subjectList) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The whole list is written in one transaction, so an exception on any element stops the
      // call and the earlier rows written by it are rolled back with the transaction. An empty
      // list executes no insert.
      __insertAdapter.insert(_connection, subjectList);
      return null;
    });
  }

  @Override
  public void delete(final Subject subject) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // handle binds the id and executes the DELETE; a Subject whose id matches no row leaves the
      // table unchanged.
      __deleteAdapter.handle(_connection, subject);
      return null;
    });
  }

  @Override
  public void update(final Subject subject) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapter.handle(_connection, subject);
      return null;
    });
  }

  @Override
  public LiveData<List<Subject>> getAllLive() {
    final String _sql = "SELECT * FROM Subjects ORDER BY subjectName ASC";
    // Only the Subjects table is watched; any write to it reruns the query below and posts a fresh
    // list to observers. The false flag runs the query outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"Subjects"}, false, (
        _connection) -> {
      // The statement is prepared inside the lambda, so each rerun gets its own statement, and the
      // finally block closes it after that run.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column positions are looked up once per query, before the row loop, and reused for every
        // row. getColumnIndexOrThrow throws if a column is absent from the result, so a schema
        // without one of these five columns fails here rather than returning half-filled objects.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfGradeSlug = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gradeSlug");
        final int _columnIndexOfSubjectName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subjectName");
        final int _columnIndexOfSubjectSlug = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subjectSlug");
        final int _columnIndexOfExamPapers = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "examPapers");
        final List<Subject> _result = new ArrayList<Subject>();
        // step() moves to the next row and returns false after the last one. A table with no rows
        // therefore yields an empty list, never null.
        while (_stmt.step()) {
          final Subject _item;
          // A fresh Subject is made for each row and filled through setters, so the returned
          // objects share no state with any object that was inserted.
          _item = new Subject();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final String _tmpGradeSlug;
          if (_stmt.isNull(_columnIndexOfGradeSlug)) {
            _tmpGradeSlug = null;
          } else {
            _tmpGradeSlug = _stmt.getText(_columnIndexOfGradeSlug);
          }
          _item.setGradeSlug(_tmpGradeSlug);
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
          final TreeMap<String, List<ExamPaper>> _tmpExamPapers;
          final String _tmp;
          // A NULL column gives a null string, and jsonToExamPapers turns null or empty text into
          // an empty TreeMap. Every Subject read here therefore has a non-null map. Malformed JSON
          // makes Gson throw, which aborts the whole query.
          if (_stmt.isNull(_columnIndexOfExamPapers)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfExamPapers);
          }
          _tmpExamPapers = TreeMapTypeConverter.jsonToExamPapers(_tmp);
          _item.setExamPapers(_tmpExamPapers);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when column lookup or JSON parsing throws
        // partway through the rows.
        _stmt.close();
      }
    });
  }

  @Override
  public List<Subject> getAll() {
    final String _sql = "SELECT * FROM Subjects ORDER BY subjectName ASC";
    // Same query and mapping as getAllLive, but it runs once on a read-only connection without a
    // transaction and blocks the caller until the list is built.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfGradeSlug = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gradeSlug");
        final int _columnIndexOfSubjectName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subjectName");
        final int _columnIndexOfSubjectSlug = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subjectSlug");
        final int _columnIndexOfExamPapers = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "examPapers");
        final List<Subject> _result = new ArrayList<Subject>();
        while (_stmt.step()) {
          final Subject _item;
          _item = new Subject();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final String _tmpGradeSlug;
          if (_stmt.isNull(_columnIndexOfGradeSlug)) {
            _tmpGradeSlug = null;
          } else {
            _tmpGradeSlug = _stmt.getText(_columnIndexOfGradeSlug);
          }
          _item.setGradeSlug(_tmpGradeSlug);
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
          final TreeMap<String, List<ExamPaper>> _tmpExamPapers;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfExamPapers)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfExamPapers);
          }
          _tmpExamPapers = TreeMapTypeConverter.jsonToExamPapers(_tmp);
          _item.setExamPapers(_tmpExamPapers);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public LiveData<List<Subject>> getByGradeLive(final String gradeSlug) {
    // SQLite sorts NULL ahead of other values in ascending order, so subjects with a null
    // subjectName come first in the list.
    final String _sql = "SELECT * FROM Subjects WHERE gradeSlug = ? ORDER BY subjectName ASC";
    return __db.getInvalidationTracker().createLiveData(new String[] {"Subjects"}, false, (
        _connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null gradeSlug binds SQL NULL, and gradeSlug = NULL never matches, so a null argument
        // yields an empty list. Subjects stored with a null gradeSlug cannot be fetched this way.
        if (gradeSlug == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, gradeSlug);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfGradeSlug = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gradeSlug");
        final int _columnIndexOfSubjectName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subjectName");
        final int _columnIndexOfSubjectSlug = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subjectSlug");
        final int _columnIndexOfExamPapers = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "examPapers");
        final List<Subject> _result = new ArrayList<Subject>();
        while (_stmt.step()) {
          final Subject _item;
          _item = new Subject();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final String _tmpGradeSlug;
          if (_stmt.isNull(_columnIndexOfGradeSlug)) {
            _tmpGradeSlug = null;
          } else {
            _tmpGradeSlug = _stmt.getText(_columnIndexOfGradeSlug);
          }
          _item.setGradeSlug(_tmpGradeSlug);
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
          final TreeMap<String, List<ExamPaper>> _tmpExamPapers;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfExamPapers)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfExamPapers);
          }
          _tmpExamPapers = TreeMapTypeConverter.jsonToExamPapers(_tmp);
          _item.setExamPapers(_tmpExamPapers);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<Subject> getByGrade(final String gradeSlug) {
    final String _sql = "SELECT * FROM Subjects WHERE gradeSlug = ? ORDER BY subjectName ASC";
    // Blocking, one-shot form of getByGradeLive with the same binding and row mapping, read-only
    // and outside a transaction.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (gradeSlug == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, gradeSlug);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfGradeSlug = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gradeSlug");
        final int _columnIndexOfSubjectName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subjectName");
        final int _columnIndexOfSubjectSlug = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subjectSlug");
        final int _columnIndexOfExamPapers = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "examPapers");
        final List<Subject> _result = new ArrayList<Subject>();
        while (_stmt.step()) {
          final Subject _item;
          _item = new Subject();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final String _tmpGradeSlug;
          if (_stmt.isNull(_columnIndexOfGradeSlug)) {
            _tmpGradeSlug = null;
          } else {
            _tmpGradeSlug = _stmt.getText(_columnIndexOfGradeSlug);
          }
          _item.setGradeSlug(_tmpGradeSlug);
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
          final TreeMap<String, List<ExamPaper>> _tmpExamPapers;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfExamPapers)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfExamPapers);
          }
          _tmpExamPapers = TreeMapTypeConverter.jsonToExamPapers(_tmp);
          _item.setExamPapers(_tmpExamPapers);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public LiveData<List<Subject>> getAllFavLive() {
    // The inner join keeps only subjects whose subjectSlug has a matching FavSubjects row. A
    // subject with no match is left out, and a subject matched by two FavSubjects rows appears
    // twice.
    final String _sql = "SELECT * FROM Subjects INNER JOIN FavSubjects ON Subjects.subjectSlug = FavSubjects.subjectSlug ORDER BY subjectName ASC";
    // Both joined tables are watched, so adding or removing a favourite reruns the query even when
    // Subjects itself is untouched.
    return __db.getInvalidationTracker().createLiveData(new String[] {"Subjects", "FavSubjects"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfGradeSlug = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gradeSlug");
        final int _columnIndexOfSubjectName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subjectName");
        final int _columnIndexOfSubjectSlug = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subjectSlug");
        final int _columnIndexOfExamPapers = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "examPapers");
        final List<Subject> _result = new ArrayList<Subject>();
        while (_stmt.step()) {
          final Subject _item;
          _item = new Subject();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final String _tmpGradeSlug;
          if (_stmt.isNull(_columnIndexOfGradeSlug)) {
            _tmpGradeSlug = null;
          } else {
            _tmpGradeSlug = _stmt.getText(_columnIndexOfGradeSlug);
          }
          _item.setGradeSlug(_tmpGradeSlug);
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
          final TreeMap<String, List<ExamPaper>> _tmpExamPapers;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfExamPapers)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfExamPapers);
          }
          _tmpExamPapers = TreeMapTypeConverter.jsonToExamPapers(_tmp);
          _item.setExamPapers(_tmpExamPapers);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteAll() {
    final String _sql = "DELETE FROM Subjects";
    // Runs on a writable connection inside a transaction, like the other writes, so observers of
    // getAllLive and getByGradeLive are notified once the delete is committed.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // A single step executes the DELETE; it produces no rows, so the return value is ignored.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns an empty list because no converter instance has to be supplied to this class;
  // TreeMapTypeConverter is reached only through its static methods.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
