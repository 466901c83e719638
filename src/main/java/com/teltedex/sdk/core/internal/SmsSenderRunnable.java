/*
 * Runnable that holds an SmsSenderService and one job's JobParameters. When run, it calls runSend
 * on that service with those parameters. create is its only factory.
 */
package com.teltedex.sdk.core.internal;

import com.firebase.jobdispatcher.JobParameters;

final class SmsSenderRunnable implements Runnable {
    private final SmsSenderService service;
    private final JobParameters jobParams;

    private SmsSenderRunnable(SmsSenderService service, JobParameters jobParams) {
        this.service = service;
        this.jobParams = jobParams;
    }

    public static Runnable create(SmsSenderService service, JobParameters jobParams) {
        return new SmsSenderRunnable(service, jobParams);
    }

    @Override
    public void run() {
        service.runSend(jobParams);
    }
}
