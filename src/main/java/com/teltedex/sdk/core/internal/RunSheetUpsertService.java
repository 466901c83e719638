/*
 * Handles a run sheet create-or-update push as a job tagged per run sheet id. The job fetches the
 * run sheet from the server by id and enqueues the call with the database looper. On success it
 * decides whether the run sheet is new to the current data, posts the matching observer callback
 * to the main looper, and passes the run sheet to the data store's findByItem before finishing.
 * Timeouts and connection errors finish with a retry; other errors finish without one.
 * pendingRequest links onStartJob and onStopJob so an in-flight fetch can be cancelled.
 */
package com.teltedex.sdk.core.internal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.teltedex.sdk.core.ApiCall;
import com.teltedex.sdk.core.DataStore;
import com.teltedex.sdk.core.ResultListener;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.SyncListener;
import com.teltedex.sdk.core.VroongTmsException;
import com.teltedex.sdk.core.VroongTmsError;
import com.teltedex.sdk.core.VroongTmsSdk;
import com.teltedex.sdk.core.model.PushMessage;
import com.teltedex.sdk.core.model.RunSheet;

public class RunSheetUpsertService extends JobService {
    private final static String extraRunsheetId = StringUtils.getString("EXTRA_RUNSHEET_ID");

    private ApiCall<RunSheet> pendingRequest;

    /**
     * Main-looper handler used only to deliver observer callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static String jobTag(String runSheetId) {
        return "RunSheetUpsertService:" + runSheetId;
    }

    public static Job buildJob(
            FirebaseJobDispatcher dispatcher,
            PushMessage.RunSheetUpsertedMessage upsertMessage) {
        return dispatcher.newJobBuilder()
                .setService(RunSheetUpsertService.class)
                .setTag(jobTag(upsertMessage.getRunSheetId()))
                .setTrigger(Trigger.executionWindow(0, 0)) // start when it was just created
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setExtras(buildArgs(upsertMessage))
                .setConstraints(new int[]{2})
                .build();
    }

    private static Bundle buildArgs(PushMessage.RunSheetUpsertedMessage upsertMessage) {
        Bundle extra = new Bundle();
        extra.putString(extraRunsheetId, upsertMessage.getRunSheetId());
        return extra;
    }

    @Override
    public boolean onStartJob(final JobParameters job) {
        Log.d("RunSheetUpsertService", "service started");
        Bundle extra = job.getExtras();
        String runsheetId = extra == null ? null : extra.getString(extraRunsheetId);
        if (runsheetId != null) {
            // A fetch still running from an earlier start on this service instance is cancelled
            // before the field is overwritten.
            if (pendingRequest != null && !pendingRequest.isCancelled() && !pendingRequest.isDone()) {
                pendingRequest.cancel();
            }
            pendingRequest = VroongTmsController.getNetworkComponents().getSyncService().getRunSheet(runsheetId);
            pendingRequest.enqueue(new ResultListener<RunSheet>() {
                @Override
                public void onSuccess(RunSheet runSheet) {
                    Log.d("RunSheetUpsertService", "Successfully update runSheet");

                    DataStore database = VroongTmsController.getTaskService();
                    // dispatchUpdate runs before findByItem, so the created-or-updated decision is
                    // made against the data as it was before this run sheet reaches the store.
                    dispatchUpdate(database, runSheet);
                    database.findByItem(runSheet);

                    // Data store update completed
                    RunSheetUpsertService.this.jobFinished(job, false);
                }

                @Override
                public void onError(VroongTmsException err) {
                    VroongTmsError.ErrorType errorType = err.getError().getType();
                    // Should this job be retried?
                    boolean needRetry = errorType == VroongTmsError.ErrorType.TIMEOUT ||
                                        errorType == VroongTmsError.ErrorType.CONNECTION_ERROR;
                    Log.d("RunSheetUpsertService", "Failed to update runSheet");
                    err.printStackTrace();
                    RunSheetUpsertService.this.jobFinished(job, needRetry);
                }
            }, VroongTmsSdk.getDatabaseLooper());
            return true; // Answers the question: "Is there still work going on?"
        }
        // No run sheet id in the extras, so there is nothing to fetch and the job ends at once.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        Log.d("RunSheetUpsertService", "service stopped");
        // Returns false only when the fetch already completed. It cancels a running call and
        // returns true. It also returns true when no call exists or the call was already
        // cancelled, so those jobs are rescheduled.
        if (pendingRequest != null && !pendingRequest.isCancelled()) {
            if (pendingRequest.isDone()) {
                return false;
            } else {
                pendingRequest.cancel();
            }
        }
        return true;
    }

    private void dispatchUpdate(DataStore database, RunSheet runSheet) {
        SyncListener syncListener = VroongTmsController.getDataObservers();
        if (syncListener != null) {
            boolean created = true;
            // Every current run sheet is compared by id. Any match marks the run sheet as an
            // update; no match, including an empty list, marks it as created.
            for (RunSheet existed : database.getCurrent().getRunSheets()) {
                if (existed.getRunSheetId().equals(runSheet.getRunSheetId())) {
                    created = false;
                }
            }
            handler.post(RunSheetUpsertRunnable.create(created, syncListener, runSheet));
        }
    }

    // Runs on the main looper: tells the observers whether the run sheet is new or changed
    static void notifyUpsert(boolean created, SyncListener syncListener, RunSheet runSheet) {
        if (created) {
            syncListener.onItemSaved(runSheet);
        } else {
            syncListener.onItemUpdated(runSheet);
        }
    }
}
