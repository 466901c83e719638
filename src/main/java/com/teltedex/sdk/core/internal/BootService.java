/*
 * Re-arms scheduled SMS sends from the local database after the device boots. BootReceiver
 * schedules a one-off BootService job on ACTION_BOOT_COMPLETED. onStartJob posts a runnable built
 * from the service and job to the database looper and reports work in progress. runBackgroundJobs
 * does the database work and is the method that calls jobFinished.
 */
package com.teltedex.sdk.core.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.teltedex.sdk.core.VroongTmsSdk;
import com.teltedex.sdk.core.database.AppDatabase;
import com.teltedex.sdk.core.database.SmsDao;
import com.teltedex.sdk.core.model.Sms;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BootService extends JobService {
    /**
     * Set only after the SMS work is done. onStopJob reads it from another thread, hence volatile,
     * and asks for a reschedule while it is still false.
     */
    private volatile boolean finished = false;

    private static Job buildJob(
            FirebaseJobDispatcher dispatcher) {
        // A fixed tag plus setReplaceCurrent means a second boot broadcast replaces a job not yet
        // run rather than queuing another.
        return dispatcher.newJobBuilder()
                .setService(BootService.class)
                .setTag("BootService")
                .setTrigger(Trigger.executionWindow(0, 0)) // start when it was just created
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .build();
    }

    @Override
    public boolean onStartJob(JobParameters job) {
        new Handler(VroongTmsSdk.getDatabaseLooper()).post(BootJobRunnable.create(this, job));
        return true; // Answers the question: "Is there still work going on?"
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return !finished;
    }

    final void runBackgroundJobs(JobParameters job) {
        Log.d("BootService", "run background receiver jobs");

        // Schedule SMS jobs
        Calendar now = Calendar.getInstance();
        SmsDao smsDao = AppDatabase.getInstance(this).getSmsDao();
        List<Sms> smsList = smsDao.findByStatuses(new String[]{Sms.SmsStatus.PENDING.getValue()});
        List<Sms> timeovers = new ArrayList<>();
        if (smsList.size() > 0) {
            SmsScheduler scheduler = new SmsScheduler(this);
            for (Sms sms : smsList) {
                // The comparison is strictly after. An SMS due exactly now or earlier, for example
                // one second ago, is not scheduled and becomes TIMEOVER instead.
                if (sms.getSendDate().after(now.getTime())) {
                    // Send alarm if set not in past
                    scheduler.schedule(sms);
                } else {
                    timeovers.add(sms);
                }
            }
        }
        // Status changes are collected first and then written in a single update call, which is
        // skipped when nothing timed out.
        for (Sms sms : timeovers) {
            sms.setStatus(Sms.SmsStatus.TIMEOVER);
        }
        if (timeovers.size() > 0) {
            smsDao.update(timeovers.toArray(new Sms[timeovers.size()]));
        }

        finished = true;
        // Answers the question: "Should this job be retried?"
        this.jobFinished(job, false);
    }

    public static class BootReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions reaching this receiver are ignored. Dispatcher failures are caught and
            // printed so onReceive returns normally.
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                try {
                    FirebaseJobDispatcher dispatcher = VroongTmsController.getJobDispatcher();
                    dispatcher.mustSchedule(buildJob(dispatcher));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
