/*
 * Implements SmsChunkDao with Room for the sms_chunk table, mapping each SmsChunk to six columns,
 * with its status stored as a code from EnumConverter. Inserts and updates use OR ABORT, so a
 * constraint conflict throws. Every write runs in a transaction that is marked successful only
 * after it finishes, so a failure undoes the whole call. The single lookup rebuilds the chunk by
 * column name and frees the cursor and query in finally.
 */
package com.teltedex.sdk.core.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.teltedex.sdk.core.model.SmsChunk;

import java.util.List;

@SuppressWarnings("unchecked")
public class SmsChunkDaoImpl implements SmsChunkDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSmsChunk;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSmsChunk;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSmsChunk;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBySmsId;

  public SmsChunkDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSmsChunk = new EntityInsertionAdapter<SmsChunk>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a uid of 0 into NULL, so the row gets whatever key the database
        // assigns for a NULL uid, while any other uid is stored as given. For example, uid 0 is
        // inserted as NULL, and uid 7 is inserted as 7 and aborts on a conflict. index is quoted
        // because it is an SQL keyword.
        return "INSERT OR ABORT INTO `sms_chunk`(`uid`,`sms_id`,`status`,`message`,`index`,`total`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SmsChunk value) {
        stmt.bindLong(1, value.getUid());
        stmt.bindLong(2, value.getSmsId());
        final String _tmp;
        // When chunkStatusToCode returns null, the status column is stored as NULL.
        _tmp = EnumConverter.chunkStatusToCode(value.getStatus());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        if (value.getMessage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMessage());
        }
        stmt.bindLong(5, value.getIndex());
        stmt.bindLong(6, value.getTotal());
      }
    };
    this.__deletionAdapterOfSmsChunk = new EntityDeletionOrUpdateAdapter<SmsChunk>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `sms_chunk` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SmsChunk value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__updateAdapterOfSmsChunk = new EntityDeletionOrUpdateAdapter<SmsChunk>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means a constraint conflict makes the update throw, and updateAll's transaction
        // then rolls back every chunk in the batch.
        return "UPDATE OR ABORT `sms_chunk` SET `uid` = ?,`sms_id` = ?,`status` = ?,`message` = ?,`index` = ?,`total` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SmsChunk value) {
        stmt.bindLong(1, value.getUid());
        stmt.bindLong(2, value.getSmsId());
        final String _tmp;
        _tmp = EnumConverter.chunkStatusToCode(value.getStatus());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        if (value.getMessage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMessage());
        }
        stmt.bindLong(5, value.getIndex());
        stmt.bindLong(6, value.getTotal());
        stmt.bindLong(7, value.getUid());
      }
    };
    this.__preparedStmtOfDeleteBySmsId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sms_chunk WHERE sms_id is ?";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertAll(final SmsChunk... caches) {
    __db.beginTransaction();
    try {
      // Ids come back in the order of the input chunks. If any insert aborts, the exception
      // escapes before setTransactionSuccessful and no chunk from this call is kept.
      List<Long> _result = __insertionAdapterOfSmsChunk.insertAndReturnIdsList(caches);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final SmsChunk... caches) {
    __db.beginTransaction();
    try {
      __updateAdapterOfSmsChunk.handleMultiple(caches);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBySmsId(final long smsUid) {
    // The shared statement is bound again on each call and released in finally, even if the delete
    // throws, so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySmsId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // IS acts like = here because a long parameter is never NULL.
      _stmt.bindLong(_argIndex, smsUid);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBySmsId.release(_stmt);
    }
  }

  @Override
  public SmsChunk findByUid(final long uid) {
    final String _sql = "SELECT * FROM sms_chunk WHERE uid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // uid is a primitive, so unlike a String lookup there is no NULL case to bind.
    _statement.bindLong(_argIndex, uid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfSmsId = _cursor.getColumnIndexOrThrow("sms_id");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfIndex = _cursor.getColumnIndexOrThrow("index");
      final int _cursorIndexOfTotal = _cursor.getColumnIndexOrThrow("total");
      final SmsChunk _result;
      // When no row matches, the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new SmsChunk();
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final long _tmpSmsId;
        _tmpSmsId = _cursor.getLong(_cursorIndexOfSmsId);
        _result.setSmsId(_tmpSmsId);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        // chunkStatusFromCode turns the stored code back into a status; a NULL column reaches it
        // as null.
        _result.setStatus(EnumConverter.chunkStatusFromCode(_tmp));
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _result.setMessage(_tmpMessage);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        _result.setIndex(_tmpIndex);
        final int _tmpTotal;
        _tmpTotal = _cursor.getInt(_cursorIndexOfTotal);
        _result.setTotal(_tmpTotal);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
