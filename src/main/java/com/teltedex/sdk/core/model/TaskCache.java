/*
 * Room entity for the "task_cache" table, storing a whole Task keyed by its id and linked to a
 * RunSheetCache row through run_sheet_id. fromTask copies the id and run sheet id out of the task.
 * The task's id must therefore be non-null to fill the NonNull primary key, and its run sheet must
 * already be stored for the foreign key to accept the row.
 */
package com.teltedex.sdk.core.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity(
        tableName = "task_cache",
        foreignKeys = {
                @ForeignKey(
                        entity = RunSheetCache.class,
                        parentColumns = "run_sheet_id",
                        childColumns = "run_sheet_id")
        },
        indices = {
                @Index(value = "run_sheet_id")
        })
public class TaskCache {
    @NonNull @PrimaryKey @ColumnInfo(name = "task_id") private String taskId;
    @ColumnInfo(name = "run_sheet_id") private String runSheetId;
    @ColumnInfo(name = "task") private Task task;

    // Keeps a reference to the Task it is given rather than a copy.
    public static TaskCache fromTask(Task task) {
        TaskCache taskCache = new TaskCache();
        taskCache.taskId = task.getTaskId();
        taskCache.runSheetId = task.getRunsheetId();
        taskCache.task = task;
        return taskCache;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getRunSheetId() {
        return runSheetId;
    }

    public void setRunSheetId(String runSheetId) {
        this.runSheetId = runSheetId;
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }
}
