/*
 * Runnable that holds a new-or-existing flag, a SyncListener and a RunSheet. When run, it hands
 * them unchanged to the static RunSheetUpsertService.notifyUpsert. It is built only through
 * create.
 */
package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.SyncListener;
import com.teltedex.sdk.core.model.RunSheet;

final class RunSheetUpsertRunnable implements Runnable {
    private final boolean isNew;
    private final SyncListener taskRequest;
    private final RunSheet runSheet;

    private RunSheetUpsertRunnable(boolean isNew, SyncListener taskRequest, RunSheet runSheet) {
        this.isNew = isNew;
        this.taskRequest = taskRequest;
        this.runSheet = runSheet;
    }

    public static Runnable create(boolean isNew, SyncListener taskRequest, RunSheet runSheet) {
        return new RunSheetUpsertRunnable(isNew, taskRequest, runSheet);
    }

    @Override
    public void run() {
        RunSheetUpsertService.notifyUpsert(isNew, taskRequest, runSheet);
    }
}
