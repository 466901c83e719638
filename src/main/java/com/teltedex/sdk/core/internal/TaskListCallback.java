/*
 * Shared success handler for fetchOrder. It groups the tasks of the single returned Order by run
 * sheet id, keeping their order within each group, and passes that map to queryBy on the
 * controller's task DataStore.
 */
package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.ApiCall.SuccessHandler;
import com.teltedex.sdk.core.DataStore;
import com.teltedex.sdk.core.model.Order;
import com.teltedex.sdk.core.model.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TaskListCallback implements SuccessHandler {
    private static final TaskListCallback instance = new TaskListCallback();

    private TaskListCallback() {
    }

    public static SuccessHandler getInstance() {
        return instance;
    }

    @Override
    public void onSuccess(Object result) {
        Order order = (Order) result;
        DataStore storage = VroongTmsController.getTaskService();
        Map<String, List<Task>> tasks = new HashMap<String, List<Task>>();
        for (Task task : order.getTasks()) {
            String runsheetId = task.getRunsheetId();
            List<Task> taskList = tasks.get(runsheetId);
            if (taskList == null) {
                taskList = new ArrayList<Task>();
                tasks.put(runsheetId, taskList);
            }
            taskList.add(task);
        }
        // With no tasks the map stays empty and queryBy is skipped. For example, tasks t1 in rs1,
        // t2 in rs1 and t3 in rs2 give {rs1:[t1,t2], rs2:[t3]}.
        if (tasks.size() > 0) {
            storage.queryBy(tasks);
        }
    }
}
