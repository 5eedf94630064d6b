/*
 * Implements NotificationDao on Room. Each write runs as a blocking call on the RoomDatabase,
 * through one of three statement adapters built once in the constructor and reused. Each read
 * prepares its own SELECT, maps rows to Notification objects and closes the statement in a finally
 * block. The two LiveData queries register with the invalidation tracker on the Notifications
 * table, so they recompute after writes to it. isRead is stored as the integer 0 or 1, and a null
 * title or body maps to SQL NULL in both directions.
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
public final class NotificationDao_Impl implements NotificationDao {
  // Each instance method borrows connections from this database, either through DBUtil or through
  // its invalidation tracker.
  private final RoomDatabase __db;

  private final EntityInsertAdapter<Notification> __insertAdapterOfNotification;

  private final EntityDeleteOrUpdateAdapter<Notification> __deleteAdapterOfNotification;

  private final EntityDeleteOrUpdateAdapter<Notification> __updateAdapterOfNotification;

  public NotificationDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfNotification = new EntityInsertAdapter<Notification>() {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a fresh rowid. Any other id that
        // already exists aborts the insert and leaves that row as it was.
        return "INSERT OR ABORT INTO `Notifications` (`id`,`notificationTitle`,`notificationBody`,`isRead`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final Notification entity) {
        statement.bindLong(1, entity.getId());
        // A null title or body is bound as SQL NULL instead of being passed to bindText.
        if (entity.getNotificationTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getNotificationTitle());
        }
        if (entity.getNotificationBody() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getNotificationBody());
        }
        // Booleans are stored as 0 or 1, and the readers below treat any nonzero value as true.
        final int _tmp = entity.isRead() ? 1 : 0;
        statement.bindLong(4, _tmp);
      }
    };
    // Rows are matched by id alone, so the title, body and isRead of the passed object play no
    // part in a delete.
    this.__deleteAdapterOfNotification = new EntityDeleteOrUpdateAdapter<Notification>() {
      @Override
      protected String createQuery() {
        return "DELETE FROM `Notifications` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final Notification entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    // The SET id and the WHERE id both take entity.getId(), so the key never changes. An id with
    // no matching row updates nothing and raises no error.
    this.__updateAdapterOfNotification = new EntityDeleteOrUpdateAdapter<Notification>() {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `Notifications` SET `id` = ?,`notificationTitle` = ?,`notificationBody` = ?,`isRead` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final Notification entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getNotificationTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getNotificationTitle());
        }
        if (entity.getNotificationBody() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getNotificationBody());
        }
        final int _tmp = entity.isRead() ? 1 : 0;
        statement.bindLong(4, _tmp);
        // The fifth placeholder is the WHERE id and gets the same value as placeholder 1, so the
        // row with id 7 is rewritten as the row with id 7.
        statement.bindLong(5, entity.getId());
      }
    };
  }

  @Override
  public void insert(final Notification notification) {
    // The arguments false, true ask for a writable connection inside a transaction. An insert
    // aborted by OR ABORT, such as one with a nonzero id already in the table, leaves the table
    // unchanged.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfNotification.insert(_connection, notification);
      return null;
    });
  }

  @Override
  public void delete(final Notification notification) {
    // A notification whose id matches no row deletes nothing.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapterOfNotification.handle(_connection, notification);
      return null;
    });
  }

  @Override
  public void update(final Notification notification) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfNotification.handle(_connection, notification);
      return null;
    });
  }

  @Override
  public List<Notification> getAll() {
    // Results come newest-first by id: ids 1, 2, 3 come back as [3, 2, 1]. An empty table yields
    // an empty list, not null.
    final String _sql = "SELECT * FROM Notifications ORDER BY id DESC";
    // The arguments true, false ask for a read-only connection with no transaction, which suits a
    // single SELECT.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Columns are looked up by name, so the mapping does not depend on the column order of
        // SELECT *. A missing column throws before any row is read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfNotificationTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "notificationTitle");
        final int _columnIndexOfNotificationBody = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "notificationBody");
        final int _columnIndexOfIsRead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRead");
        final List<Notification> _result = new ArrayList<Notification>();
        // step() returns false once the rows run out, which ends the loop.
        while (_stmt.step()) {
          final Notification _item;
          _item = new Notification();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _item.setId(_tmpId);
          final String _tmpNotificationTitle;
          if (_stmt.isNull(_columnIndexOfNotificationTitle)) {
            _tmpNotificationTitle = null;
          } else {
            _tmpNotificationTitle = _stmt.getText(_columnIndexOfNotificationTitle);
          }
          _item.setNotificationTitle(_tmpNotificationTitle);
          final String _tmpNotificationBody;
          if (_stmt.isNull(_columnIndexOfNotificationBody)) {
            _tmpNotificationBody = null;
          } else {
            _tmpNotificationBody = _stmt.getText(_columnIndexOfNotificationBody);
          }
          _item.setNotificationBody(_tmpNotificationBody);
          final boolean _tmpIsRead;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsRead));
          // Any nonzero stored value reads as true, matching the 0 or 1 written by the adapters.
          _tmpIsRead = _tmp != 0;
          _item.setRead(_tmpIsRead);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing the statement in finally releases it even if a getter throws partway through the
        // loop.
        _stmt.close();
      }
    });
  }

  @Override
  public LiveData<List<Notification>> getAllLive() {
    final String _sql = "SELECT * FROM Notifications ORDER BY id DESC";
    // The query re-runs whenever the Notifications table is reported changed, and false means it
    // is not wrapped in a transaction. Observers receive the same newest-first mapping as getAll.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Notifications"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfNotificationTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "notificationTitle");
        final int _columnIndexOfNotificationBody = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "notificationBody");
        final int _columnIndexOfIsRead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRead");
        final List<Notification> _result = new ArrayList<Notification>();
        while (_stmt.step()) {
          final Notification _item;
          _item = new Notification();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _item.setId(_tmpId);
          final String _tmpNotificationTitle;
          if (_stmt.isNull(_columnIndexOfNotificationTitle)) {
            _tmpNotificationTitle = null;
          } else {
            _tmpNotificationTitle = _stmt.getText(_columnIndexOfNotificationTitle);
          }
          _item.setNotificationTitle(_tmpNotificationTitle);
          final String _tmpNotificationBody;
          if (_stmt.isNull(_columnIndexOfNotificationBody)) {
            _tmpNotificationBody = null;
          } else {
            _tmpNotificationBody = _stmt.getText(_columnIndexOfNotificationBody);
          }
          _item.setNotificationBody(_tmpNotificationBody);
          final boolean _tmpIsRead;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsRead));
          _tmpIsRead = _tmp != 0;
          _item.setRead(_tmpIsRead);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Notification getNotification(final int id) {
    final String _sql = "SELECT * FROM Notifications WHERE id = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The single placeholder is bound before the column lookups and before step() runs the
        // query.
        _stmt.bindLong(_argIndex, id);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfNotificationTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "notificationTitle");
        final int _columnIndexOfNotificationBody = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "notificationBody");
        final int _columnIndexOfIsRead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRead");
        final Notification _result;
        // At most one row is read. When no row has that id the method returns null rather than
        // throwing, so callers must check for it.
        if (_stmt.step()) {
          _result = new Notification();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _result.setId(_tmpId);
          final String _tmpNotificationTitle;
          if (_stmt.isNull(_columnIndexOfNotificationTitle)) {
            _tmpNotificationTitle = null;
          } else {
            _tmpNotificationTitle = _stmt.getText(_columnIndexOfNotificationTitle);
          }
          _result.setNotificationTitle(_tmpNotificationTitle);
          final String _tmpNotificationBody;
          if (_stmt.isNull(_columnIndexOfNotificationBody)) {
            _tmpNotificationBody = null;
          } else {
            _tmpNotificationBody = _stmt.getText(_columnIndexOfNotificationBody);
          }
          _result.setNotificationBody(_tmpNotificationBody);
          final boolean _tmpIsRead;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsRead));
          _tmpIsRead = _tmp != 0;
          _result.setRead(_tmpIsRead);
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
  public Integer unReadCount() {
    // COUNT always yields exactly one row, so the result is a number and is 0 when nothing is
    // unread. For example, five rows of which two have isRead = 0 give 2.
    final String _sql = "SELECT COUNT(isRead) FROM Notifications WHERE isRead = 0";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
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
  public LiveData<Integer> unreadCountLive() {
    final String _sql = "SELECT COUNT(isRead) FROM Notifications WHERE isRead = 0";
    // The count is recomputed after each change to Notifications. Marking one notification read
    // through update, for example, drops it from 2 to 1.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Notifications"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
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
    // Every row is removed without dropping the table, and live observers then see an empty list
    // and a count of 0.
    final String _sql = "DELETE FROM Notifications";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // A single step runs the DELETE, which returns no rows.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // The list is empty because every column maps directly to an int, String or boolean, so no type
  // converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
