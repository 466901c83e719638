/*
 * Stores and reads Sms rows in the smses table. Insert and update go through adapters that share
 * bindSms for the six columns, and each write runs in its own transaction. The three finders build
 * a RoomSQLiteQuery and hand it to query, which maps every row back to an Sms and releases the
 * statement.
 */
package com.teltedex.sdk.core.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.teltedex.sdk.core.model.Sms;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unchecked")
public class SmsDaoImpl implements SmsDao {
  /**
   * The database that every statement and transaction goes through.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSms;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSms;

  public SmsDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Inserting with uid 0 lets the database pick the key; any other uid is written as given.
    this.__insertionAdapterOfSms = new EntityInsertionAdapter<Sms>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a zero uid into NULL, so the database generates the key.
        return "INSERT OR ABORT INTO `smses`(`uid`,`phone_number`,`status`,`text`,`send_date`,`task_id`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Sms value) {
        bindSms(stmt, value);
      }
    };
    this.__updateAdapterOfSms = new EntityDeletionOrUpdateAdapter<Sms>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means a constraint violation throws and the enclosing transaction is never
        // marked successful, so the update is rolled back.
        return "UPDATE OR ABORT `smses` SET `uid` = ?,`phone_number` = ?,`status` = ?,`text` = ?,`send_date` = ?,`task_id` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Sms value) {
        bindSms(stmt, value);
        // Parameter 7 is the WHERE uid, bound after the six SET values, so each row is matched by
        // its own uid.
        stmt.bindLong(7, value.getUid());
      }
    };
  }

  /**
   * Binds the six columns to parameters 1 to 6, in the column order of the queries above.
   */
  private static void bindSms(SupportSQLiteStatement stmt, Sms value) {
    // The primitive uid is always bound, including 0, which the insert query maps to NULL and the
    // update writes as 0.
    stmt.bindLong(1, value.getUid());
    if (value.getPhoneNumber() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getPhoneNumber());
    }
    final String _tmp;
    // The status is stored as the code string from EnumConverter; a null code is stored as NULL.
    _tmp = EnumConverter.smsStatusToCode(value.getStatus());
    if (_tmp == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, _tmp);
    }
    if (value.getText() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getText());
    }
    final Long _tmp_1;
    // The send date is stored as a Long timestamp, or NULL when the converter returns null.
    _tmp_1 = DateConverter.toTimestamp(value.getSendDate());
    if (_tmp_1 == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindLong(5, _tmp_1);
    }
    if (value.getTaskId() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getTaskId());
    }
  }

  @Override
  public Long insert(final Sms sms) {
    __db.beginTransaction();
    try {
      // Returns the row id of the new row; a conflict under OR ABORT throws, and endTransaction
      // then rolls back.
      long _result = __insertionAdapterOfSms.insertAndReturnId(sms);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Sms... smses) {
    __db.beginTransaction();
    try {
      // Each Sms is updated by its uid; an Sms whose uid matches no row changes nothing.
      __updateAdapterOfSms.handleMultiple(smses);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Sms findByUid(final long uid) {
    // LIMIT 1 keeps at most one row; findByUid returns null when the list is empty.
    final String _sql = "SELECT * FROM smses WHERE uid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    final List<Sms> _list = query(_statement);
    return _list.isEmpty() ? null : _list.get(0);
  }

  @Override
  public List<Sms> findByTaskId(final String taskId) {
    // "is" instead of "=" lets a null taskId match rows whose task_id is NULL, which "=" would
    // never match.
    final String _sql = "SELECT * FROM smses WHERE task_id is ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (taskId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, taskId);
    }
    return query(_statement);
  }

  @Override
  public List<Sms> findByStatuses(final String... statuses) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM smses WHERE status IN (");
    final int _inputSize = statuses.length;
    // One placeholder per status, so two statuses give "IN (?,?)" with argument indexes 1 and 2.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : statuses) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    return query(_statement);
  }

  /**
   * Runs the query and reads every row; the statement is released afterwards.
   */
  private List<Sms> query(RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once by name, so the loop does not depend on the column order
      // of SELECT *.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phone_number");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
      final int _cursorIndexOfSendDate = _cursor.getColumnIndexOrThrow("send_date");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("task_id");
      // getCount presizes the list to the number of rows.
      final List<Sms> _result = new ArrayList<Sms>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Sms _item;
        _item = new Sms();
        _item.setUid(_cursor.getLong(_cursorIndexOfUid));
        _item.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
        _item.setStatus(EnumConverter.smsStatusFromCode(_cursor.getString(_cursorIndexOfStatus)));
        _item.setText(_cursor.getString(_cursorIndexOfText));
        final Long _tmp;
        // The null check is needed because getLong reads NULL as 0, which would turn a missing
        // date into a real timestamp.
        if (_cursor.isNull(_cursorIndexOfSendDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfSendDate);
        }
        final Date _tmpSendDate = DateConverter.toDate(_tmp);
        _item.setSendDate(_tmpSendDate);
        _item.setTaskId(_cursor.getString(_cursorIndexOfTaskId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor is closed and the statement is released for
      // reuse.
      _cursor.close();
      _statement.release();
    }
  }
}
