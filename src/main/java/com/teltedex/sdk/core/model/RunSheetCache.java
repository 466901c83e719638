/*
 * Room entity for the run_sheet_cache table, keyed by run sheet ID. It stores a run sheet's header
 * fields plus, in place of the tasks, a TaskOrderCache built from the run sheet. fromRunSheet
 * copies the values in one step, and the getters and setters give Room access to the private
 * fields.
 */
package com.teltedex.sdk.core.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import java.util.Date;

/**
 * Room can store the Date, Warehouse and TaskOrderCache columns only through type converters
 * registered with the database.
 */
@Entity(tableName = "run_sheet_cache")
public class RunSheetCache {
    /**
     * Primary key, so saving a second cache with the same run sheet ID conflicts with the first;
     * how that conflict is resolved depends on the insert call.
     */
    @ColumnInfo(name = "run_sheet_id")
    @PrimaryKey
    private String runSheetId;

    @ColumnInfo(name = "schedule_name")
    private String scheduleName;

    @ColumnInfo(name = "departure_time")
    private Date departureTime;

    @ColumnInfo(name = "warehouse")
    private Warehouse warehouse;

    @ColumnInfo(name = "version")
    private long version;

    @ColumnInfo(name = "updated_at")
    private Date updatedAt;

    @ColumnInfo(name = "created_at")
    private Date createdAt;

    @ColumnInfo(name = "task_ids")
    private TaskOrderCache taskIds;

    /**
     * Copies references, not values, so the Date and Warehouse objects are shared with the source
     * run sheet. The task list itself is not stored; only what TaskOrderCache takes from the run
     * sheet is kept.
     */
    public static RunSheetCache fromRunSheet(RunSheet runSheet) {
        RunSheetCache cache = new RunSheetCache();
        cache.runSheetId = runSheet.getRunSheetId();
        cache.scheduleName = runSheet.getScheduleName();
        cache.departureTime = runSheet.getDepartureTime();
        cache.warehouse = runSheet.getWarehouse();
        cache.version = runSheet.getVersion();
        cache.updatedAt = runSheet.getUpdatedAt();
        cache.createdAt = runSheet.getCreatedAt();
        cache.taskIds = new TaskOrderCache(runSheet);

        return cache;
    }

    public String getRunSheetId() {
        return runSheetId;
    }

    public void setRunSheetId(String runSheetId) {
        this.runSheetId = runSheetId;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }

    public Date getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(Date departureTime) {
        this.departureTime = departureTime;
    }

    public Warehouse getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(Warehouse warehouse) {
        this.warehouse = warehouse;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public TaskOrderCache getTaskIds() {
        return taskIds;
    }

    public void setTaskIds(TaskOrderCache taskIds) {
        this.taskIds = taskIds;
    }
}
