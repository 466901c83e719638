/*
 * Runnable that holds an SmsSentService and one job's JobParameters. When run, it calls handleJob
 * on that service with those parameters. create is its only factory.
 */
package com.teltedex.sdk.core.internal;

import com.firebase.jobdispatcher.JobParameters;

final class SmsSentRunnable implements Runnable {

    private final SmsSentService service;
    private final JobParameters jobParams;

    private SmsSentRunnable(SmsSentService service, JobParameters jobParams) {
        this.service = service;
        this.jobParams = jobParams;
    }

    public static Runnable create(SmsSentService service, JobParameters jobParams) {
        return new SmsSentRunnable(service, jobParams);
    }

    @Override
    public void run() {
        service.handleJob(jobParams);
    }
}
