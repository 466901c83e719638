/*
 * Receives sync events: run sheets saved, updated or deleted, task deletions and insertions for a
 * route, and a finished signal.
 */
package com.teltedex.sdk.core;

import com.teltedex.sdk.core.model.RunSheet;
import com.teltedex.sdk.core.model.Task;

import java.util.List;

public interface SyncListener {
    void onItemSaved(RunSheet item);
    void onSyncResult(String route, List<Task> deletions, List<Task> insertions);
    void onItemUpdated(RunSheet item);
    void onItemDeleted(RunSheet item);
    void onSyncFinished();
}
