package com.teltedex.sdk.core.internal;

/**
 * Defers service.runBackgroundJobs(job) until run() is called. It holds both references until
 * then.
 */
final class BootJobRunnable implements Runnable {
    private final BootService service;
    private final com.firebase.jobdispatcher.o job;

    private BootJobRunnable(BootService service, com.firebase.jobdispatcher.o job) {
        this.service = service;
        this.job = job;
    }

    public static Runnable create(BootService service, com.firebase.jobdispatcher.o job) {
        return new BootJobRunnable(service, job);
    }

    @Override
    public void run() {
        service.runBackgroundJobs(job);
    }
}
