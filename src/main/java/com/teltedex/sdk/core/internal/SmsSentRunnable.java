package com.teltedex.sdk.core.internal;

import com.firebase.jobdispatcher.o;

/**
 * Defers handling of an SMS-sent job onto the thread this is posted to.
 */
final class SmsSentRunnable implements Runnable {

    private final SmsSentService service;
    private final o jobParams;

    private SmsSentRunnable(SmsSentService service, o jobParams) {
        this.service = service;
        this.jobParams = jobParams;
    }

    public static Runnable create(SmsSentService service, o jobParams) {
        return new SmsSentRunnable(service, jobParams);
    }

    @Override
    public void run() {
        service.handleJob(jobParams);
    }
}
