package com.teltedex.sdk.core.internal;

import com.firebase.jobdispatcher.o;

/**
 * Defers a run-sheet deletion so it runs on whichever thread the runnable is posted to.
 */
final class RunSheetDeleteRunnable implements Runnable {
    private final RunSheetDeleteService service;
    private final String runSheetId;
    private final o jobParams;

    private RunSheetDeleteRunnable(RunSheetDeleteService service, String runSheetId, o jobParams) {
        this.service = service;
        this.runSheetId = runSheetId;
        this.jobParams = jobParams;
    }

    public static Runnable create(RunSheetDeleteService service, String runSheetId, o jobParams) {
        return new RunSheetDeleteRunnable(service, runSheetId, jobParams);
    }

    @Override
    public void run() {
        // runSheetId and jobParams are passed through unchanged.
        service.markDeleted(runSheetId, jobParams);
    }
}
