/*
 * Runnable that carries a RunSheetDeleteService, a run sheet id and a job's JobParameters. When
 * run, it passes all three to the static RunSheetDeleteService.deleteRunSheet. The private
 * constructor leaves create as the only factory.
 */
package com.teltedex.sdk.core.internal;

import com.firebase.jobdispatcher.JobParameters;

final class RunSheetDeleteRunnable implements Runnable {
    private final RunSheetDeleteService service;
    private final String runSheetId;
    private final JobParameters jobParams;

    private RunSheetDeleteRunnable(RunSheetDeleteService service, String runSheetId, JobParameters jobParams) {
        this.service = service;
        this.runSheetId = runSheetId;
        this.jobParams = jobParams;
    }

    public static Runnable create(RunSheetDeleteService service, String runSheetId, JobParameters jobParams) {
        return new RunSheetDeleteRunnable(service, runSheetId, jobParams);
    }

    @Override
    public void run() {
        RunSheetDeleteService.deleteRunSheet(service, runSheetId, jobParams);
    }
}
