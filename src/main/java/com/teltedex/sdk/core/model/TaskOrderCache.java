/*
 * Holds an ordered list of task ids, serialized as JSON under "task_ids". The ids come either from
 * a given list or from a RunSheet's tasks, in their order. fromJson works like Task.fromJson,
 * turning Gson failures into JSONException.
 */
package com.teltedex.sdk.core.model;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.teltedex.sdk.core.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TaskOrderCache implements JsonConvertible {
    @SerializedName("task_ids") private List<String> taskIds;

    public TaskOrderCache(List<String> taskIds) {
        // Copies the list, so later changes to the caller's list do not affect this cache.
        this.taskIds = new ArrayList<>(taskIds);
    }

    public TaskOrderCache(RunSheet runSheet) {
        taskIds = new ArrayList<>();
        for (Task task : runSheet.getTasks()) {
            taskIds.add(task.getTaskId());
        }
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<String> getTaskIds() {
        return taskIds;
    }

    @Override public String toJson() {
        return StringUtils.GsonHelper.toJson(this);
    }

    public static TaskOrderCache fromJson(String json) throws JSONException {
        try {
            return StringUtils.GsonHelper.fromJson(json, TaskOrderCache.class);
        } catch (JsonSyntaxException | JsonIOException e) {
            e.printStackTrace();
            throw new JSONException("Invalid task order cache format:" + e.getMessage());
        }
    }
}
