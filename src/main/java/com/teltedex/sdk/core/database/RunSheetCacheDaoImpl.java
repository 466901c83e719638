/*
 * Implements RunSheetCacheDao over Room for the run_sheet_cache table, turning each RunSheetCache
 * into eight column values and back. Dates pass through DateConverter as Long values, and the
 * warehouse and task order are stored as the text from ModelConverters. Writes use adapters and
 * shared statements built once in the constructor. Each write runs in a transaction that is marked
 * successful only after the statement returns, so an exception rolls back the whole call. Reads
 * find columns by name, rebuild a RunSheetCache through its setters, and close the cursor and
 * release the query in finally.
 */
package com.teltedex.sdk.core.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.teltedex.sdk.core.model.RunSheetCache;
import com.teltedex.sdk.core.model.TaskOrderCache;
import com.teltedex.sdk.core.model.Warehouse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unchecked")
public class RunSheetCacheDaoImpl implements RunSheetCacheDao {
  private final RoomDatabase __db;

  /**
   * Built once and reused for every insert; it holds the INSERT OR REPLACE statement and how an
   * object's fields bind to it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfRunSheetCache;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRunSheetCache;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfRunSheetCache;

  /**
   * Shared so the compiled DELETE is reused across calls; each acquire must be paired with a
   * release, as deleteAll does.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public RunSheetCacheDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRunSheetCache = new EntityInsertionAdapter<RunSheetCache>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that hits a uniqueness conflict is replaced by the new one, so a
        // conflicting insert overwrites instead of failing.
        return "INSERT OR REPLACE INTO `run_sheet_cache`(`run_sheet_id`,`schedule_name`,`departure_time`,`warehouse`,`version`,`updated_at`,`created_at`,`task_ids`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RunSheetCache value) {
        if (value.getRunSheetId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRunSheetId());
        }
        if (value.getScheduleName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getScheduleName());
        }
        final Long _tmp;
        // DateConverter.toTimestamp may give null for a missing date, and that becomes a NULL
        // column rather than a number.
        _tmp = DateConverter.toTimestamp(value.getDepartureTime());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        final String _tmp_1;
        // serializeWarehouse calls toJson on the warehouse, so the warehouse must be non-null; a
        // RunSheetCache without one makes this insert throw NullPointerException.
        _tmp_1 = ModelConverters.serializeWarehouse(value.getWarehouse());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        // version is a primitive long, so it is always bound and has no NULL case.
        stmt.bindLong(5, value.getVersion());
        final Long _tmp_2;
        _tmp_2 = DateConverter.toTimestamp(value.getUpdatedAt());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
        final Long _tmp_3;
        _tmp_3 = DateConverter.toTimestamp(value.getCreatedAt());
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_3);
        }
        final String _tmp_4;
        // Like the warehouse, the task order must be non-null because serializeTaskOrder calls
        // toJson on it.
        _tmp_4 = ModelConverters.serializeTaskOrder(value.getTaskIds());
        if (_tmp_4 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_4);
        }
      }
    };
    // Matches rows by run_sheet_id only; every other field of the object is ignored.
    this.__deletionAdapterOfRunSheetCache = new EntityDeletionOrUpdateAdapter<RunSheetCache>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `run_sheet_cache` WHERE `run_sheet_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RunSheetCache value) {
        if (value.getRunSheetId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRunSheetId());
        }
      }
    };
    this.__updateAdapterOfRunSheetCache = new EntityDeletionOrUpdateAdapter<RunSheetCache>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE means a row whose new values break a constraint is skipped without an error.
        // An object whose run_sheet_id matches no row changes nothing, so update never adds rows.
        return "UPDATE OR IGNORE `run_sheet_cache` SET `run_sheet_id` = ?,`schedule_name` = ?,`departure_time` = ?,`warehouse` = ?,`version` = ?,`updated_at` = ?,`created_at` = ?,`task_ids` = ? WHERE `run_sheet_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RunSheetCache value) {
        if (value.getRunSheetId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRunSheetId());
        }
        if (value.getScheduleName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getScheduleName());
        }
        final Long _tmp;
        _tmp = DateConverter.toTimestamp(value.getDepartureTime());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = ModelConverters.serializeWarehouse(value.getWarehouse());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        stmt.bindLong(5, value.getVersion());
        final Long _tmp_2;
        _tmp_2 = DateConverter.toTimestamp(value.getUpdatedAt());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
        final Long _tmp_3;
        _tmp_3 = DateConverter.toTimestamp(value.getCreatedAt());
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = ModelConverters.serializeTaskOrder(value.getTaskIds());
        if (_tmp_4 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_4);
        }
        // If the id is null, this binds NULL, which = never matches, so nothing is updated.
        if (value.getRunSheetId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRunSheetId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM run_sheet_cache";
        return _query;
      }
    };
  }

  @Override
  public void insert(final RunSheetCache... caches) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfRunSheetCache.insert(caches);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final RunSheetCache... caches) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once for each object; the count of changed rows it returns
      // is discarded.
      __updateAdapterOfRunSheetCache.handleMultiple(caches);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction begins and released in finally after
    // endTransaction, so it goes back to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public RunSheetCache findByRunSheetId(final String runSheetId) {
    // LIMIT 1 stops at the first match. A null runSheetId binds NULL, and since = never matches
    // NULL, the result is null.
    final String _sql = "SELECT * FROM run_sheet_cache WHERE run_sheet_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (runSheetId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, runSheetId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name because SELECT * leaves their order to the table definition;
      // a missing column throws IllegalArgumentException.
      final int _cursorIndexOfRunSheetId = _cursor.getColumnIndexOrThrow("run_sheet_id");
      final int _cursorIndexOfScheduleName = _cursor.getColumnIndexOrThrow("schedule_name");
      final int _cursorIndexOfDepartureTime = _cursor.getColumnIndexOrThrow("departure_time");
      final int _cursorIndexOfWarehouse = _cursor.getColumnIndexOrThrow("warehouse");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
      final int _cursorIndexOfTaskIds = _cursor.getColumnIndexOrThrow("task_ids");
      final RunSheetCache _result;
      // When no row matches, the method returns null instead of throwing.
      if(_cursor.moveToFirst()) {
        _result = new RunSheetCache();
        final String _tmpRunSheetId;
        _tmpRunSheetId = _cursor.getString(_cursorIndexOfRunSheetId);
        _result.setRunSheetId(_tmpRunSheetId);
        final String _tmpScheduleName;
        _tmpScheduleName = _cursor.getString(_cursorIndexOfScheduleName);
        _result.setScheduleName(_tmpScheduleName);
        final Date _tmpDepartureTime;
        final Long _tmp;
        // isNull is checked first so that a NULL timestamp becomes a null Date instead of whatever
        // getLong returns for NULL.
        if (_cursor.isNull(_cursorIndexOfDepartureTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDepartureTime);
        }
        _tmpDepartureTime = DateConverter.toDate(_tmp);
        _result.setDepartureTime(_tmpDepartureTime);
        final Warehouse _tmpWarehouse;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfWarehouse);
        // getString gives null for a NULL column. Any failure in parseWarehouse comes back as
        // IllegalArgumentException, and the finally block still closes the cursor.
        _tmpWarehouse = ModelConverters.parseWarehouse(_tmp_1);
        _result.setWarehouse(_tmpWarehouse);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
        final Date _tmpUpdatedAt;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        _tmpUpdatedAt = DateConverter.toDate(_tmp_2);
        _result.setUpdatedAt(_tmpUpdatedAt);
        final Date _tmpCreatedAt;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _tmpCreatedAt = DateConverter.toDate(_tmp_3);
        _result.setCreatedAt(_tmpCreatedAt);
        final TaskOrderCache _tmpTaskIds;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfTaskIds);
        _tmpTaskIds = ModelConverters.parseTaskOrder(_tmp_4);
        _result.setTaskIds(_tmpTaskIds);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both are freed whether the mapping succeeded or threw; release returns the query to Room's
      // pool, so _statement must not be used after this point.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RunSheetCache> getAll() {
    final String _sql = "SELECT * FROM run_sheet_cache";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfRunSheetId = _cursor.getColumnIndexOrThrow("run_sheet_id");
      final int _cursorIndexOfScheduleName = _cursor.getColumnIndexOrThrow("schedule_name");
      final int _cursorIndexOfDepartureTime = _cursor.getColumnIndexOrThrow("departure_time");
      final int _cursorIndexOfWarehouse = _cursor.getColumnIndexOrThrow("warehouse");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
      final int _cursorIndexOfTaskIds = _cursor.getColumnIndexOrThrow("task_ids");
      // The list is sized to the row count up front; an empty table gives an empty list, never
      // null.
      final List<RunSheetCache> _result = new ArrayList<RunSheetCache>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row one and the
      // loop ends after the last row.
      while(_cursor.moveToNext()) {
        final RunSheetCache _item;
        _item = new RunSheetCache();
        final String _tmpRunSheetId;
        _tmpRunSheetId = _cursor.getString(_cursorIndexOfRunSheetId);
        _item.setRunSheetId(_tmpRunSheetId);
        final String _tmpScheduleName;
        _tmpScheduleName = _cursor.getString(_cursorIndexOfScheduleName);
        _item.setScheduleName(_tmpScheduleName);
        final Date _tmpDepartureTime;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDepartureTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDepartureTime);
        }
        _tmpDepartureTime = DateConverter.toDate(_tmp);
        _item.setDepartureTime(_tmpDepartureTime);
        final Warehouse _tmpWarehouse;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfWarehouse);
        _tmpWarehouse = ModelConverters.parseWarehouse(_tmp_1);
        _item.setWarehouse(_tmpWarehouse);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final Date _tmpUpdatedAt;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        _tmpUpdatedAt = DateConverter.toDate(_tmp_2);
        _item.setUpdatedAt(_tmpUpdatedAt);
        final Date _tmpCreatedAt;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _tmpCreatedAt = DateConverter.toDate(_tmp_3);
        _item.setCreatedAt(_tmpCreatedAt);
        final TaskOrderCache _tmpTaskIds;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfTaskIds);
        _tmpTaskIds = ModelConverters.parseTaskOrder(_tmp_4);
        _item.setTaskIds(_tmpTaskIds);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByIds(final String[] runSheetIds) {
    // The IN list needs one placeholder per id, so the SQL is built and compiled on each call
    // instead of being shared. For three ids it reads DELETE FROM run_sheet_cache WHERE
    // run_sheet_id IN (?,?,?).
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM run_sheet_cache WHERE run_sheet_id IN (");
    // runSheetIds must be non-null, because its length sets the placeholder count.
    final int _inputSize = runSheetIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    // Binding follows array order starting at 1, so the k-th id fills the k-th placeholder.
    int _argIndex = 1;
    for (String _item : runSheetIds) {
      // A null entry binds NULL, which matches no row, while the other ids in the array still
      // delete.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Only the execution runs inside the transaction; building the SQL and binding the ids happen
    // before it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
