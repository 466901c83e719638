/*
 * Runnable that holds an SmsDeliveredService and one job's JobParameters. When run, it calls
 * markDelivered on that service with those parameters. create is its only factory.
 */
package com.teltedex.sdk.core.internal;

import com.firebase.jobdispatcher.JobParameters;

final class SmsDeliveredRunnable implements Runnable {
    private final SmsDeliveredService service;
    private final JobParameters jobParams;

    private SmsDeliveredRunnable(SmsDeliveredService service, JobParameters jobParams) {
        this.service = service;
        this.jobParams = jobParams;
    }

    public static Runnable create(SmsDeliveredService service, JobParameters jobParams) {
        return new SmsDeliveredRunnable(service, jobParams);
    }

    @Override
    public void run() {
        service.markDelivered(jobParams);
    }
}
