/*
 * Handles a run sheet deletion push as a job tagged per run sheet id. buildJob puts the id in the
 * extras. onStartJob first sends a local broadcast with actionRunSheetDeleted and the id, then
 * posts a runnable built from the service, id and job to the database looper. deleteRunSheet takes
 * those same three values, looks the run sheet up, calls findById on the data store, notifies
 * observers and ends the job without retry. The finished flag tells onStopJob whether to ask for a
 * reschedule.
 */
package com.teltedex.sdk.core.internal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.teltedex.sdk.core.DataStore;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.SyncListener;
import com.teltedex.sdk.core.VroongTmsSdk;
import com.teltedex.sdk.core.model.PushMessage;
import com.teltedex.sdk.core.model.RunSheet;

public class RunSheetDeleteService extends JobService {
    public static final String actionRunSheetDeleted = StringUtils.getString("ACTION_RUN_SHEET_DELETED");
    public static final String extraRunsheetId = StringUtils.getString("EXTRA_RUNSHEET_ID");

    // Handler that runs on database looper
    private final Handler handler = new Handler(VroongTmsSdk.getDatabaseLooper());

    /**
     * One tag per run sheet id. With setReplaceCurrent, a repeated deletion for the same id
     * replaces its pending job while jobs for other ids stay queued. For example, id "42" gives
     * "RunSheetDeleteService:42".
     */
    public static String jobTag(String runSheetId) {
        return "RunSheetDeleteService:" + runSheetId;
    }

    public static Job buildJob(
            FirebaseJobDispatcher dispatcher,
            PushMessage.RunSheetDeletedMessage deleteMessage) {
        return dispatcher.newJobBuilder()
                .setService(RunSheetDeleteService.class)
                .setTag(jobTag(deleteMessage.getRunSheetId()))
                .setTrigger(Trigger.executionWindow(0, 0)) // start when it was just created
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setExtras(buildArgs(deleteMessage))
                .setConstraints(new int[]{2})
                .build();
    }

    private static Bundle buildArgs(PushMessage.RunSheetDeletedMessage deleteMessage) {
        Bundle extra = new Bundle();
        extra.putString(RunSheetDeleteService.extraRunsheetId, deleteMessage.getRunSheetId());
        return extra;
    }

    @Override
    public boolean onStartJob(JobParameters job) {
        Log.d("RunSheetDeleteService", "service started");
        Bundle extra = job.getExtras();
        String runsheetId = extra == null ? null : extra.getString(extraRunsheetId);
        // With missing extras or no id, the method returns false: no broadcast is sent, nothing is
        // posted and the job counts as done.
        if (runsheetId == null) {
            return false;
        }

        // Send broadcast
        Intent intentBroadcast = new Intent(actionRunSheetDeleted);
        intentBroadcast.putExtra(extraRunsheetId, runsheetId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentBroadcast);

        handler.post(RunSheetDeleteRunnable.create(this, runsheetId, job));
        return true; // Answers the question: "Is there still work going on?"
    }

    // Runs on the database looper: removes the run sheet from the data store and notifies observers
    static void deleteRunSheet(RunSheetDeleteService service, String runSheetId, JobParameters job) {
        DataStore database = VroongTmsController.getTaskService();
        // The item is looked up before findById so it can still be handed to observers. When the
        // id is not in the current data, no store call or notification happens, but the job still
        // finishes.
        RunSheet removedItem = database.getCurrent().findRunSheet(runSheetId);
        if (removedItem != null) {
            database.findById(runSheetId);
            service.notifyDeleted(removedItem);
        }
        // Set before jobFinished, so a stop arriving after this point returns false.
        service.finished = true;
        service.jobFinished(job, false);
    }

    /**
     * Written on the database looper and read in onStopJob, hence volatile.
     */
    volatile boolean finished = false;

    @Override
    public boolean onStopJob(JobParameters job) {
        Log.d("RunSheetDeleteService", "service stopped");
        return !finished;
    }

    private void notifyDeleted(RunSheet removedItem) {
        SyncListener dataObservers = VroongTmsController.getDataObservers();
        // When no observers are registered, the notification is skipped.
        if (dataObservers != null) {
            dataObservers.onItemDeleted(removedItem);
        }
    }
}
