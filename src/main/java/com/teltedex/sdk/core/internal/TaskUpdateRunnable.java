/*
 * Runnable that delivers one sync result to a SyncListener. When run, it calls onSyncResult with
 * the task id and the added and removed lists captured at creation. The lists are raw List values
 * and are passed on as the same references.
 */
package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.SyncListener;

import java.util.List;

final class TaskUpdateRunnable implements Runnable {

    private final SyncListener service;
    private final String taskId;
    private final List addedItems;
    private final List removedItems;

    private TaskUpdateRunnable(SyncListener service, String taskId, List addedItems, List removedItems) {
        this.service = service;
        this.taskId = taskId;
        this.addedItems = addedItems;
        this.removedItems = removedItems;
    }

    public static Runnable create(SyncListener service, String taskId, List addedItems, List removedItems) {
        return new TaskUpdateRunnable(service, taskId, addedItems, removedItems);
    }

    @Override
    public void run() {
        service.onSyncResult(taskId, addedItems, removedItems);
    }
}
