/*
 * Room DAO for sms_chunk rows: a batch insert that returns one id per chunk, a batch update, a
 * lookup by uid, and a delete of every chunk with one SMS id.
 */
package com.teltedex.sdk.core.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.teltedex.sdk.core.model.SmsChunk;

import java.util.List;

@Dao
public interface SmsChunkDao {
  @Insert
  List<Long> insertAll(SmsChunk... chunks);

  @Update
  void updateAll(SmsChunk... chunks);

  @Query("SELECT * FROM sms_chunk WHERE uid = :uid LIMIT 1")
  SmsChunk findByUid(long uid);

  @Query("DELETE FROM sms_chunk WHERE sms_id is :smsUid")
  void deleteBySmsId(long smsUid);
}
