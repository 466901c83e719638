/*
 * Room DAO for the run_sheet_cache table. insert overwrites any row with the same run_sheet_id,
 * and update skips rows whose change hits a constraint conflict. The queries fetch one row or all
 * rows, or delete by a list of ids or delete everything.
 */
package com.teltedex.sdk.core.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.teltedex.sdk.core.model.RunSheetCache;

import java.util.List;

@Dao
public interface RunSheetCacheDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(RunSheetCache... cache);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    void update(RunSheetCache... cache);

    @Query("SELECT * FROM run_sheet_cache WHERE run_sheet_id = :runSheetId LIMIT 1")
    RunSheetCache findByRunSheetId(String runSheetId);

    /**
     * Foreign keys are on and task_cache references this table with NO ACTION, so deleting a run
     * sheet that still has cached tasks fails unless those tasks are removed first.
     */
    @Query("DELETE FROM run_sheet_cache WHERE run_sheet_id IN (:runSheetIds)")
    void deleteByIds(String[] runSheetIds);

    @Query("SELECT * FROM run_sheet_cache")
    List<RunSheetCache> getAll();

    @Query("DELETE FROM run_sheet_cache")
    void deleteAll();
}
