/*
 * Records the outcome of sending one stored SMS chunk. createIntent builds the broadcast aimed at
 * Receiver, carrying the chunk id. When it arrives, Receiver reads the broadcast's result code and
 * schedules an immediate job keyed by that id. The job service moves the work onto the database
 * looper, looks the chunk up, maps the result code to a SmsChunk status and saves it. The volatile
 * completed flag is set by that work and read in onStopJob, and it decides whether an interrupted
 * job is retried.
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
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.VroongTmsSdk;
import com.teltedex.sdk.core.database.AppDatabase;
import com.teltedex.sdk.core.model.SmsChunk;

public class SmsSentService extends JobService {

    private static final String chunkIdParam;
    static {
        chunkIdParam = StringUtils.toKey("PARAM_CHUNK_ID");
    }

    private static final String resultCodeParam;
    static {
        resultCodeParam = StringUtils.toKey("PARAM_RESULT_CODE");
    }

    private volatile boolean completed = false;

    public SmsSentService() {
        super();
    }

    public static class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            long chunkId = intent.getLongExtra(chunkIdParam, 0);
            // An intent without the extra reads as 0 and is ignored, as are negative ids.
            if (chunkId > 0) {
                try {
                    FirebaseJobDispatcher dispatcher = VroongTmsController.getJobDispatcher();
                    // Any failure to get the dispatcher, build the job or schedule it is caught
                    // and printed, and the broadcast then has no effect.
                    dispatcher.mustSchedule(
                            scheduleJob(dispatcher, chunkId, getResultCode())
                    );
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static Intent createIntent(Context context, long chunkId) {
        Intent intent = new Intent(context, Receiver.class);
        intent.setAction("com.teltedex.sdk.core.ACTION_SMS_SENT");
        intent.putExtra(chunkIdParam, chunkId);
        return intent;
    }

    private static Job scheduleJob(FirebaseJobDispatcher dispatcher, long chunkId, int resultCode) {
        Bundle bundle = new Bundle();
        bundle.putLong(chunkIdParam, chunkId);
        bundle.putInt(resultCodeParam, resultCode);
        // The tag embeds the chunk id and setReplaceCurrent is on, so a second broadcast for the
        // same chunk replaces a job still pending instead of queuing another.
        // Trigger.executionWindow(0, 0) asks for the job to run at once.
        return dispatcher.newJobBuilder().setService(SmsSentService.class)
                .setTag("SmsSentService:" + chunkId)
                .setLifetime(2)
                .setTrigger(Trigger.executionWindow(0, 0))
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setExtras(bundle)
                .build();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        completed = false;
        // Returning true keeps the job open after this method returns; it ends only when
        // jobFinished is called.
        new Handler(VroongTmsSdk.getDatabaseLooper()).post(SmsSentRunnable.create(this, jobParameters));
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // True asks the dispatcher to reschedule, which happens only while handleJob has not yet
        // set completed.
        return !completed;
    }

    final void handleJob(JobParameters jobParameters) {
        SmsChunk chunk = null;
        int resultCode = 0;
        Bundle bundle = jobParameters.getExtras();
        if (bundle != null) {
            // A missing id reads as -1, so the chunk stays null; a missing result code reads as 0
            // and lands in the default branch.
            long chunkId = bundle.getLong(chunkIdParam, -1);
            resultCode = bundle.getInt(resultCodeParam, 0);
            if (chunkId > 0) chunk = AppDatabase.getInstance(this).getSmsChunkDao().findByUid(chunkId);
        }

        if (chunk != null) {
            updateSmsStatus(chunk, resultCode);
        }

        completed = true;
        // Passing false means no retry, even when no chunk was found and nothing was saved.
        jobFinished(jobParameters, false);
    }

    private void updateSmsStatus(SmsChunk chunk, int resultCode) {
        // For example, code 2 sets ERROR_RADIO_OFF, while any code other than -1, 1, 2, 3 or 4 (0
        // included) sets ERROR_UNKNOWN.
        switch (resultCode) {
            case -1:
                // Activity.RESULT_OK
                chunk.setStatus(SmsChunk.SmsChunkStatus.SENT);
                Log.d("SmsSentService", "Successfully sent :" + chunk);
                break;
            case 1:
                // SmsManager.RESULT_ERROR_GENERIC_FAILURE
                chunk.setStatus(SmsChunk.SmsChunkStatus.ERROR_GENERIC);
                Log.d("SmsSentService", "Failed to send (generic) :" + chunk);
                break;
            case 2:
                // SmsManager.RESULT_ERROR_RADIO_OFF
                chunk.setStatus(SmsChunk.SmsChunkStatus.ERROR_RADIO_OFF);
                Log.d("SmsSentService", "Failed to send (radio off) :" + chunk);
                break;
            case 3:
                // SmsManager.RESULT_ERROR_NULL_PDU
                chunk.setStatus(SmsChunk.SmsChunkStatus.ERROR_NULL_PDU);
                Log.d("SmsSentService", "Failed to send (null pdu) :" + chunk);
                break;
            case 4:
                // SmsManager.RESULT_ERROR_NO_SERVICE
                chunk.setStatus(SmsChunk.SmsChunkStatus.ERROR_NO_SERVICE);
                Log.d("SmsSentService", "Failed to send (no service) :" + chunk);
                break;
            default:
                chunk.setStatus(SmsChunk.SmsChunkStatus.ERROR_UNKNOWN);
                Log.d("SmsSentService", "Failed to send (unknown) :" + chunk);
                break;
        }

        // The new status is persisted for every result code, failures included.
        AppDatabase.getInstance(this).getSmsChunkDao().updateAll(chunk);
    }

}
