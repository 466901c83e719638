/*
 * Refreshes selected tasks of one run sheet after a task-updated push. createJob packs the run
 * sheet id and task ids into job extras, and onStartJob fetches those tasks through the sync
 * service, with results delivered on the database looper. On success, old and new versions of each
 * known task are posted to the data observers on the main thread, the store receives the new
 * tasks, and the job ends without retry. Timeouts and connection errors end the job with a retry.
 * pendingUpdate holds the call in flight, and onStopJob cancels it.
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
import com.teltedex.sdk.core.model.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskUpdateService extends JobService {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final String runsheetIdKey;
    static {
        runsheetIdKey = StringUtils.toKey("EXTRA_RUNSHEET_ID");
    }

    private static final String taskIdsKey;
    static {
        taskIdsKey = StringUtils.toKey("EXTRA_TASK_IDS");
    }

    public TaskUpdateService() {
        super();
    }

    public static Job createJob(FirebaseJobDispatcher dispatcher, PushMessage.TaskUpdatedMessage message) {
        List<String> ids = message.getTaskIds();
        // The tag joins all task ids and setReplaceCurrent is on, so a second push for the same
        // ids replaces a pending job rather than adding one.
        return dispatcher.newJobBuilder().setService(TaskUpdateService.class)
                .setTag("TaskUpdateService" + StringUtils.join(ids.toArray(new String[ids.size()])))
                .setReplaceCurrent(true)
                .setTrigger(Trigger.executionWindow(0, 0))
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setExtras(toBundle(message))
                .setConstraints(2)
                .build();
    }

    private ApiCall<List<Task>> pendingUpdate;

    private static Bundle toBundle(PushMessage.TaskUpdatedMessage message) {
        Bundle bundle = new Bundle();
        bundle.putString(runsheetIdKey, message.getRunSheetId());
        bundle.putStringArrayList(taskIdsKey, new ArrayList<>(message.getTaskIds()));
        return bundle;
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        Log.d("TaskUpdateService", "service started");
        Bundle bundle = jobParameters.getExtras();
        // Missing extras or a missing run sheet id return false, which ends the job with no work
        // outstanding.
        if (bundle == null) return false;
        final String runsheetId = bundle.getString(runsheetIdKey);
        ArrayList<String> taskIds = bundle.getStringArrayList(taskIdsKey);
        if (runsheetId != null) {
            // A previous call that is still running is cancelled first, so it does not keep
            // running alongside the new one.
            if (pendingUpdate != null && !pendingUpdate.isCancelled()) {
                if (!pendingUpdate.isDone()) pendingUpdate.cancel();
            }

            pendingUpdate = VroongTmsController.getNetworkComponents().getSyncService().getRunSheetTasks(runsheetId, taskIds);
            pendingUpdate.enqueue(new ResultListener<List<Task>>() {

                @Override
                public void onSuccess(List<Task> updated) {
                    Log.d("TaskUpdateService", "Successfully update tasks");
                    DataStore store = VroongTmsController.getTaskService();
                    dispatchUpdatedTasks(store, runsheetId, updated);
                    // Observers are notified before queryWith runs, so dispatchUpdatedTasks reads
                    // the run sheet's tasks from store.getCurrent() as they were before this
                    // update reached the store.
                    store.queryWith(runsheetId, updated);
                    jobFinished(jobParameters, false);
                }

                @Override
                public void onError(VroongTmsException e) {
                    VroongTmsError.ErrorType type = e.getError().getType();
                    // Only TIMEOUT and CONNECTION_ERROR ask for a retry; any other error ends the
                    // job for good.
                    boolean retry = type == VroongTmsError.ErrorType.TIMEOUT || type == VroongTmsError.ErrorType.CONNECTION_ERROR;
                    Log.d("TaskUpdateService", "Failed to update tasks");
                    e.printStackTrace();
                    jobFinished(jobParameters, retry);
                }
            }, VroongTmsSdk.getDatabaseLooper());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.d("TaskUpdateService", "service stopped");
        // With no call or a cancelled one, this returns true so the job is rescheduled. A finished
        // call returns false. A running call is cancelled and the job is rescheduled.
        if (pendingUpdate == null || pendingUpdate.isCancelled()) {
            return true;
        } else {
            if (pendingUpdate.isDone()) {
                return false;
            } else {
                pendingUpdate.cancel();
                return true;
            }
        }
    }

    private void dispatchUpdatedTasks(DataStore store, final String runsheetId, List<Task> updated) {
        SyncListener callback = VroongTmsController.getDataObservers();
        // Without registered observers, nothing is compared or posted.
        if (callback == null) return;

        // find the old instance
        RunSheet runsheet = null;
        List<RunSheet> runsheets = store.getCurrent().getRunSheets();
        for (RunSheet sheet : runsheets) {
            if (sheet.getRunSheetId().equals(runsheetId)) {
                runsheet = sheet;
                break;
            }
        }

        if (runsheet != null) {
            List<Task> before = runsheet.getTasks();
            // Old tasks are indexed by task id; when ids are duplicated, the later task wins.
            Map<String, Task> allExStateTasks = new HashMap<>();
            for (Task old : before) {
                allExStateTasks.put(old.getTaskId(), old);
            }

            List<Task> others = new ArrayList<>();
            List<Task> newer = new ArrayList<>();
            // Only tasks already in the old run sheet are reported, as parallel lists holding the
            // old and new versions at the same index. For example, old A, B and updated B, C give
            // others [old B] and newer [new B], and C is skipped.
            for (Task task : updated) {
                Task old = allExStateTasks.get(task.getTaskId());
                if (old != null) {
                    newer.add(task);
                    others.add(old);
                }
            }
            // Posted even when both lists are empty; if no run sheet matches the id, nothing is
            // posted.
            mainHandler.post(TaskUpdateRunnable.create(callback, runsheetId, others, newer));
        }
    }
}
