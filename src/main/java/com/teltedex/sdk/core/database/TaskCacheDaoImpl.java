/*
 * Persists TaskCache rows keyed by task_id, storing each Task as text through ModelConverters.
 * Insert replaces existing rows and update matches on task_id. The deletes and queries over run
 * sheet or task ids build an IN list with one placeholder per argument. The query methods map
 * cursor rows back to values and close the cursor and release the statement in every case.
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

import com.teltedex.sdk.core.model.Task;
import com.teltedex.sdk.core.model.TaskCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the task_cache table. Each write method runs in its own transaction.
 */
@SuppressWarnings("unchecked")
public class TaskCacheDaoImpl implements TaskCacheDao {
  private final RoomDatabase __db;

  /**
   * Binds task_id, run_sheet_id and the serialised task to parameters 1 to 3.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTaskCache;

  /**
   * Binds the same three values, plus task_id again as the WHERE key.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTaskCache;

  /**
   * Kept for the object's lifetime and reused by deleteAll through acquire and release, since its
   * SQL never changes.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TaskCacheDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTaskCache = new EntityInsertionAdapter<TaskCache>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes any row that conflicts on a unique key and inserts the new one, so
        // inserting the same task_id twice leaves only the latest row.
        return "INSERT OR REPLACE INTO `task_cache`(`task_id`,`run_sheet_id`,`task`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskCache value) {
        if (value.getTaskId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTaskId());
        }
        if (value.getRunSheetId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRunSheetId());
        }
        final String _tmp;
        // The Task is written through ModelConverters.serializeTask, and getAll reads it back
        // through parseTask; a null string is stored as NULL.
        _tmp = ModelConverters.serializeTask(value.getTask());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    this.__updateAdapterOfTaskCache = new EntityDeletionOrUpdateAdapter<TaskCache>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `task_cache` SET `task_id` = ?,`run_sheet_id` = ?,`task` = ? WHERE `task_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskCache value) {
        if (value.getTaskId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTaskId());
        }
        if (value.getRunSheetId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRunSheetId());
        }
        final String _tmp;
        _tmp = ModelConverters.serializeTask(value.getTask());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        // Parameter 4 is the WHERE task_id; SET and WHERE use the same id, so update never moves a
        // row to another key.
        if (value.getTaskId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTaskId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM task_cache";
        return _query;
      }
    };
  }

  @Override
  public void insert(final TaskCache... caches) {
    __db.beginTransaction();
    try {
      // All rows go in one transaction; if one throws, none of the batch is kept.
      __insertionAdapterOfTaskCache.insert(caches);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final TaskCache... caches) {
    __db.beginTransaction();
    try {
      // A row whose task_id matches nothing updates nothing and is not an error.
      __updateAdapterOfTaskCache.handleMultiple(caches);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Acquired before the transaction and released in the finally block after it ends, so the
    // shared statement is given back even when the delete throws.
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
  public List<String> getTaskIdsByRunSheetIds(final String... runSheetIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT task_id FROM task_cache WHERE run_sheet_id IN (");
    final int _inputSize = runSheetIds.length;
    // Two run sheet ids give "IN (?,?)", and each id is bound in order starting at index 1.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : runSheetIds) {
      if (_item == null) {
        // A null id is bound as NULL; since NULL IN (...) is never true in SQL, it matches no row.
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item_1;
        // Only task_id is selected, so it is always column 0.
        _item_1 = _cursor.getString(0);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByTaskIds(final String... taskIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM task_cache WHERE task_id IN (");
    final int _inputSize = taskIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on each call because the number of placeholders, and so the SQL text, depends
    // on how many ids are passed.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : taskIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Binding happens outside the transaction; only the execution runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TaskCache> getAll() {
    final String _sql = "SELECT * FROM task_cache";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Looked up by name once before the loop, so the mapping does not rely on the column
      // positions of SELECT *.
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("task_id");
      final int _cursorIndexOfRunSheetId = _cursor.getColumnIndexOrThrow("run_sheet_id");
      final int _cursorIndexOfTask = _cursor.getColumnIndexOrThrow("task");
      final List<TaskCache> _result = new ArrayList<TaskCache>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TaskCache _item;
        _item = new TaskCache();
        final String _tmpTaskId;
        _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        _item.setTaskId(_tmpTaskId);
        final String _tmpRunSheetId;
        _tmpRunSheetId = _cursor.getString(_cursorIndexOfRunSheetId);
        _item.setRunSheetId(_tmpRunSheetId);
        final Task _tmpTask;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTask);
        _tmpTask = ModelConverters.parseTask(_tmp);
        _item.setTask(_tmpTask);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
