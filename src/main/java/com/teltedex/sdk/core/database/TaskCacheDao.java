package com.teltedex.sdk.core.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.teltedex.sdk.core.model.TaskCache;

import java.util.List;

@Dao
public interface TaskCacheDao {

    /**
     * A row with an existing task_id overwrites the old one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TaskCache... caches);

    /**
     * A row that breaks a constraint throws and rolls the batch back.
     */
    @Update
    void update(TaskCache... caches);

    @Query("SELECT task_id FROM task_cache WHERE run_sheet_id IN (:runSheetIds)")
    List<String> getTaskIdsByRunSheetIds(String... runSheetIds);

    @Query("DELETE FROM task_cache WHERE task_id IN (:taskIds)")
    void deleteByTaskIds(String... taskIds);

    @Query("SELECT * FROM task_cache")
    List<TaskCache> getAll();

    @Query("DELETE FROM task_cache")
    void deleteAll();
}
