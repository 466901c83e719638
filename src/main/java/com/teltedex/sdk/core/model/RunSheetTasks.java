/*
 * Pairs a run sheet ID with a list of task IDs and serializes the pair through GsonHelper as JSON
 * under "runSheetId" and "taskIds"; both values are fixed at construction and stored as given.
 */
package com.teltedex.sdk.core.model;

import com.google.gson.annotations.SerializedName;
import com.teltedex.sdk.core.StringUtils;

import java.util.List;

public class RunSheetTasks implements JsonConvertible {
    @SerializedName("runSheetId")
    private final String runSheetId;

    @SerializedName("taskIds")
    private final List<String> taskIds;

    public RunSheetTasks(String runSheetId, List<String> taskIds) {
        this.runSheetId = runSheetId;
        this.taskIds = taskIds;
    }

    public String getRunSheetId() {
        return runSheetId;
    }

    public List<String> getTaskIds() {
        return taskIds;
    }

    @Override
    public String toJson() {
        return StringUtils.GsonHelper.toJson(this);
    }
}
