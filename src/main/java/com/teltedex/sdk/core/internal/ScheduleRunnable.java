/*
 * SmsScheduler posts this Runnable to its database-looper handler for an Sms whose uid is not
 * positive. It inserts the message and reads the stored row back by the returned id. It then posts
 * a ScheduleAlarmRunnable with that saved copy to the scheduler's main handler.
 */
package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.Preconditions;
import com.teltedex.sdk.core.VroongTmsSdk;
import com.teltedex.sdk.core.database.SmsDao;
import com.teltedex.sdk.core.model.Sms;

final class ScheduleRunnable implements Runnable {
    private final SmsScheduler scheduler;
    private final Sms message;

    private ScheduleRunnable(SmsScheduler scheduler, Sms message) {
        this.scheduler = scheduler;
        this.message = message;
    }

    public static Runnable create(SmsScheduler scheduler, Sms message) {
        return new ScheduleRunnable(scheduler, message);
    }

    @Override
    public void run() {
        SmsDao dao = VroongTmsSdk.getDatabase().getSmsDao();
        // The returned id is narrowed to int for the lookup. The alarm is set from the reloaded
        // row, not from the object passed in.
        int uid = dao.insert(message).intValue();
        Sms saved = dao.findByUid(uid);
        Preconditions.checkNotNull(saved, "saved");
        scheduler.mainHandler.post(ScheduleAlarmRunnable.create(scheduler, saved));
    }
}
