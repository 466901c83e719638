/*
 * Wraps a BootService and the JobParameters of one dispatched job, so that whatever thread runs
 * this Runnable performs that job's work through service.runBackgroundJobs(job).
 */
package com.teltedex.sdk.core.internal;

import com.firebase.jobdispatcher.JobParameters;

final class BootJobRunnable implements Runnable {
    private final BootService service;
    private final JobParameters job;

    private BootJobRunnable(BootService service, JobParameters job) {
        this.service = service;
        this.job = job;
    }

    public static Runnable create(BootService service, JobParameters job) {
        return new BootJobRunnable(service, job);
    }

    @Override
    public void run() {
        service.runBackgroundJobs(job);
    }
}
