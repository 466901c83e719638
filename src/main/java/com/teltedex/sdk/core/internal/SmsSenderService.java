/*
 * Sends one stored SMS as a multipart text message. An alarm broadcast built by createAlarmIntent
 * reaches Receiver, which calls scheduleSms to schedule a persistent job per SMS id. onStartJob
 * posts a runnable built from the service and job to the database looper. runSend loads the SMS by
 * id, and sendSms replaces its chunk rows and marks it SENT. When SMS permission is held, sendSms
 * sends the parts with one sent and one delivered PendingIntent per chunk, each carrying that
 * chunk's row id.
 */
package com.teltedex.sdk.core.internal;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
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
import com.teltedex.sdk.core.database.AppDatabase;
import com.teltedex.sdk.core.database.SmsChunkDao;
import com.teltedex.sdk.core.database.SmsDao;
import com.teltedex.sdk.core.model.Sms;
import com.teltedex.sdk.core.model.SmsChunk;

import java.util.ArrayList;
import java.util.List;

public class SmsSenderService extends JobService {
    private static final String paramSmsId = StringUtils.getString("PARAM_SMS_ID");

    /**
     * Returns true only when the id is positive and mustSchedule did not throw. A zero id, such as
     * one from an alarm intent missing the extra, returns false without scheduling.
     */
    public static boolean scheduleSms(long smsId) {
        if (smsId > 0) {
            try {
                FirebaseJobDispatcher dispatcher = VroongTmsController.getJobDispatcher();
                dispatcher.mustSchedule(buildJob(dispatcher, smsId));
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            scheduleSms(intent.getLongExtra(paramSmsId, 0));
        }
    }

    public static Intent createAlarmIntent(long smsId) {
        // Only an action is set, no component, so delivery goes to whichever receivers match this
        // action.
        Intent intent = new Intent("com.teltedex.sdk.core.ACTION_SMS_ALARM");
        intent.putExtra(paramSmsId, smsId);
        return intent;
    }

    /**
     * The per-SMS tag with setReplaceCurrent means rescheduling the same id replaces its pending
     * job, while FOREVER keeps it across reboots.
     */
    private static Job buildJob(FirebaseJobDispatcher dispatcher, long smsId) {
        Bundle extra = new Bundle();
        extra.putLong(paramSmsId, smsId);
        return dispatcher.newJobBuilder()
                .setService(SmsSenderService.class)
                .setTag("SmsSenderService:" + smsId)
                .setLifetime(Lifetime.FOREVER)
                .setTrigger(Trigger.executionWindow(0, 0)) // start when it was just created
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setExtras(extra)
                .build();
    }

    /**
     * Set at the end of runSend; while it is false, onStopJob asks for a reschedule.
     */
    private boolean done = false;

    @Override
    public boolean onStartJob(JobParameters job) {
        new Handler(VroongTmsSdk.getDatabaseLooper()).post(SmsSenderRunnable.create(this, job));
        return true; // Answers the question: "Is there still work going on?"
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return !done;
    }

    final void runSend(JobParameters job) {
        Sms smsItem = null;
        Bundle extra = job.getExtras();
        if (extra != null) {
            long smsId = extra.getLong(paramSmsId, 0);
            // Non-positive ids are never looked up. A missing SMS sends nothing, yet the job still
            // finishes without retry.
            if (smsId > 0) {
                smsItem = AppDatabase.getInstance(this).getSmsDao().findByUid(smsId);
            }
        }
        if (smsItem != null) {
            sendSms(smsItem);
        }

        done = true;
        // Answers the question: "Should this job be retried?"
        this.jobFinished(job, false);
    }

    private void sendSms(Sms smsItem) {
        SmsChunkDao chunkDao = AppDatabase.getInstance(this).getSmsChunkDao();
        SmsDao smsDao = AppDatabase.getInstance(this).getSmsDao();
        // Earlier chunk rows for this SMS are deleted first, so running the same job again leaves
        // one set of chunks rather than duplicates.
        chunkDao.deleteBySmsId(smsItem.getUid());

        ArrayList<PendingIntent> sentIntentList = new ArrayList<>();
        ArrayList<PendingIntent> deliveredIntentList = new ArrayList<>();

        boolean permitted = StringUtils.hasSmsPermission(this);
        SmsManager smsManager = SmsManager.getDefault();

        ArrayList<String> texts = smsManager.divideMessage(smsItem.getText());
        // textOrder is the part count. Each chunk stores its index and this total; for example, a
        // text split in three gives chunks (0,3), (1,3) and (2,3).
        int textOrder = texts.size();
        List<SmsChunk> groupItems = new ArrayList<>();
        for (int i = 0; i < textOrder; i++) {
            SmsChunk groupItem = SmsChunk.create(smsItem.getUid(), texts.get(i), i, textOrder);
            // Without permission the chunks are still stored, each marked ERROR_PERMISSION, and
            // nothing is sent.
            if (!permitted) {
                groupItem.setStatus(SmsChunk.SmsChunkStatus.ERROR_PERMISSION);
                Log.d("SmsSenderService", "Failed to send (permission) :" + groupItem);
            }
            groupItems.add(groupItem);
        }
        List<Long> groupIds = chunkDao.insertAll(groupItems.toArray(new SmsChunk[groupItems.size()]));

        // The SMS is marked SENT even when permission is missing; in that case the per-chunk
        // status records the failure.
        smsItem.setStatus(Sms.SmsStatus.SENT);
        smsDao.update(smsItem);

        if (permitted) {
            for (int i = 0; i < textOrder; i++) {
                // The ids from insertAll are read by position, so they are taken to come back in
                // the order the chunks were passed.
                long groupId = groupIds.get(i);
                // The row id is folded into int range: id 5 gives 5, and id 2147483648 gives 1.
                // Both intents of a chunk share this request code; the delivered one is addressed
                // to SmsDeliveredService.Receiver.
                int requestCode = (int) (groupId % Integer.MAX_VALUE);
                sentIntentList.add(i,
                        PendingIntent.getBroadcast(
                                this, requestCode,
                                SmsSentService.createIntent(this, groupId), 0)
                );
                deliveredIntentList.add(i,
                        PendingIntent.getBroadcast(
                                this, requestCode,
                                SmsDeliveredService.createIntent(this, groupId), 0)
                );
            }
            // The i-th part is paired with the i-th sent and delivered intent, which is why both
            // lists are filled at index i in step with texts.
            smsManager.sendMultipartTextMessage(
                    sanitizeAddress(smsItem.getPhoneNumber()), null, texts, sentIntentList, deliveredIntentList
            );
            Log.d("SmsSenderService", "delivering sms: " + smsItem);
        }
    }

    @SuppressLint("HardwareIds")
    private String sanitizeAddress(String original) {
        return original;
    }
}
