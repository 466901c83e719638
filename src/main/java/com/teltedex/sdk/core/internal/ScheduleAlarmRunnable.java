/*
 * Runnable that calls SmsScheduler.scheduleAlarm for one Sms. ScheduleRunnable posts it to the
 * scheduler's main-thread handler once the message is saved.
 */
package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.model.Sms;

final class ScheduleAlarmRunnable implements Runnable {
    private final SmsScheduler scheduler;
    private final Sms message;

    private ScheduleAlarmRunnable(SmsScheduler scheduler, Sms message) {
        this.scheduler = scheduler;
        this.message = message;
    }

    public static Runnable create(SmsScheduler scheduler, Sms message) {
        return new ScheduleAlarmRunnable(scheduler, message);
    }

    @Override
    public void run() {
        scheduler.scheduleAlarm(message);
    }
}
