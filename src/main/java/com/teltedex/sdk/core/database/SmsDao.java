/*
 * Room DAO for the smses table: inserts one SMS and returns its id, finds rows by uid, task id or
 * a set of status strings, and updates in batch.
 */
package com.teltedex.sdk.core.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.teltedex.sdk.core.model.Sms;

import java.util.List;

@Dao
public interface SmsDao {
  @Insert
  Long insert(Sms sms);

  @Query("SELECT * FROM smses WHERE uid = :uid LIMIT 1")
  Sms findByUid(long uid);

  /**
   * IS lets a null taskId match rows whose task_id is NULL.
   */
  @Query("SELECT * FROM smses WHERE task_id is :taskId")
  List<Sms> findByTaskId(String taskId);

  @Query("SELECT * FROM smses WHERE status IN (:statuses)")
  List<Sms> findByStatuses(String... statuses);

  @Update
  void update(Sms... smses);
}
