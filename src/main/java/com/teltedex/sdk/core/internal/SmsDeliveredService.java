/*
 * Records that an SMS part reached the recipient. createIntent builds the delivery-report intent
 * for one chunk id, addressed to Receiver. When that intent fires, Receiver schedules a persistent
 * job tagged with the chunk id. onStartJob posts a runnable built from the service and job to the
 * database looper. markDelivered loads the chunk, sets it DELIVERED and saves it, then sets done
 * and ends the job without retry.
 */
package com.teltedex.sdk.core.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.VroongTmsSdk;
import com.teltedex.sdk.core.database.SmsChunkDao;
import com.teltedex.sdk.core.model.SmsChunk;

public class SmsDeliveredService extends JobService {
    private static final String paramChunkId = StringUtils.getString("PARAM_CHUNK_ID");
    private static final String paramResultCode = StringUtils.getString("PARAM_RESULT_CODE");

    public static Intent createIntent(Context context, long chunkId) {
        Intent intent = new Intent(context, Receiver.class);
        // The chunk id travels as a long extra. Receiver reads it with a default of 0, so an
        // intent without it schedules nothing.
        intent.setAction("com.teltedex.sdk.core.ACTION_SMS_DELIVERED");
        intent.putExtra(paramChunkId, chunkId);
        return intent;
    }

    /**
     * Lifetime.FOREVER keeps the job across a device reboot. The per-chunk tag means a repeated
     * report for one chunk replaces its pending job while other chunks keep theirs.
     */
    private static Job buildJob(FirebaseJobDispatcher dispatcher, long chunkId) {
        Bundle extra = new Bundle();
        extra.putLong(paramChunkId, chunkId);
        return dispatcher.newJobBuilder()
                .setService(SmsDeliveredService.class)
                .setTag("SmsDeliveredService:" + chunkId)
                .setLifetime(Lifetime.FOREVER)
                .setTrigger(Trigger.executionWindow(0, 0)) // start when it was just created
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setExtras(extra)
                .build();
    }

    /**
     * Set at the end of markDelivered; while it is false, onStopJob asks for a reschedule.
     */
    private boolean done = false;

    @Override
    public boolean onStartJob(JobParameters job) {
        new Handler(VroongTmsSdk.getDatabaseLooper()).post(SmsDeliveredRunnable.create(this, job));
        return true; // Answers the question: "Is there still work going on?"
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return !done;
    }

    final void markDelivered(JobParameters job) {
        SmsChunkDao chunkDao = VroongTmsSdk.getDatabase().getSmsChunkDao();

        SmsChunk groupItem = null;
        Bundle extra = job.getExtras();
        if (extra != null) {
            long chunkId = extra.getLong(paramChunkId, 0);
            // Ids of zero or below, including the default when the extra is absent, are never
            // looked up. A missing chunk leaves nothing to update, yet the job still finishes
            // without retry.
            if (chunkId > 0) {
                groupItem = chunkDao.findByUid(chunkId);
            }
        }
        if (groupItem != null) {
            groupItem.setStatus(SmsChunk.SmsChunkStatus.DELIVERED);
            chunkDao.updateAll(groupItem);
            Log.d("SmsDeliveredService", "Successfully delivered : " + groupItem);
        }

        done = true;
        // Answers the question: "Should this job be retried?"
        this.jobFinished(job, false);
    }

    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long chunkId = intent.getLongExtra(paramChunkId, 0);
            if (chunkId > 0) {
                try {
                    FirebaseJobDispatcher dispatcher = VroongTmsController.getJobDispatcher();
                    dispatcher.mustSchedule(buildJob(dispatcher, chunkId));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
