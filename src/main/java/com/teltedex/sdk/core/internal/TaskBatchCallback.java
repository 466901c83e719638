/*
 * Shared success handler for batchUpdate. It takes the returned orders, groups all of their tasks
 * by run sheet id and passes the resulting map to queryBy on the controller's task DataStore. Each
 * group keeps the order in which its tasks are met. HashMap accepts a null key, so tasks without a
 * run sheet id form one group under null.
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

final class TaskBatchCallback implements SuccessHandler {
    private static final TaskBatchCallback instance = new TaskBatchCallback();

    private TaskBatchCallback() {
    }

    public static SuccessHandler getInstance() {
        return instance;
    }

    @Override
    public void onSuccess(Object result) {
        DataStore storage = VroongTmsController.getTaskService();
        Map<String, List<Task>> tasks = new HashMap<String, List<Task>>();
        List<Order> orders = (List<Order>) result;
        for (Order order : orders) {
            int s = order.getTasks().size();
            // Orders without tasks add nothing to the map. For example, order A with t1 in rs1 and
            // t2 in rs2, plus order B with t3 in rs1, gives {rs1:[t1,t3], rs2:[t2]}.
            if (s == 0) continue;
            for (Task task : order.getTasks()) {
                String runsheetId = task.getRunsheetId();
                List<Task> taskList = tasks.get(runsheetId);
                if (taskList == null) {
                    taskList = new ArrayList<Task>();
                    tasks.put(runsheetId, taskList);
                }
                taskList.add(task);
            }
        }
        // When no order had any task, queryBy is not called at all.
        if (tasks.size() > 0) {
            storage.queryBy(tasks);
        }
    }
}
