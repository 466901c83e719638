/*
 * Runs a one-off sync as a BaseTask by batching SDK fetch calls into a single ApiCall whose result
 * is discarded. The call is built lazily under the object's lock the first time getResult or
 * execute runs, and later calls reuse it. cancel and the status checks forward to it once it
 * exists. Fetches go into the batch only when the SDK reports an authenticated session, and which
 * ones depends on the sync options.
 */
package com.teltedex.sdk.core.internal;

import android.os.Looper;

import com.teltedex.sdk.core.ApiCall;
import com.teltedex.sdk.core.BaseTask;
import com.teltedex.sdk.core.ResultListener;
import com.teltedex.sdk.core.VroongTmsSyncOptions;
import com.teltedex.sdk.core.VroongTmsSdk;
import com.teltedex.sdk.core.internal.network.BatchRequest;
import com.teltedex.sdk.core.internal.network.MappedCall;

import java.util.ArrayList;
import java.util.List;

public final class DriverSyncTask extends BaseTask {

    private final VroongTmsSyncOptions options;
    /**
     * volatile so that cancel and the isX checks, which read without the lock, see the call once
     * another thread has built it.
     */
    private volatile ApiCall<Void> task;

    @Override
    protected Object computeResult() {
        return getResult();
    }

    public DriverSyncTask(VroongTmsSyncOptions options) {
        this.options = options;
    }

    @Override
    public void cancel() {
        if (task != null) {
            task.cancel();
        }
    }

    public Void getResult() {
        synchronized (this) {
            if(task == null) {
                task =createTask(options);
            }
        }
        return task.getResult();
    }

    @Override
    protected void execute(ResultListener listener, Looper cbLooper) {
        synchronized (this) {
            if(task == null) {
                task =createTask(options);
            }
        }
        task.enqueue(listener, cbLooper);
    }

    /**
     * isCancelled, isExecuted and isDone all report false until the call has been built.
     */
    @Override
    public boolean isCancelled() {
        return task != null && task.isCancelled();
    }

    @Override
    public boolean isExecuted() {
        return task != null && task.isExecuted();
    }

    @Override
    public boolean isDone() {
        return task != null && task.isDone();
    }

    /**
     * Each enabled option adds its own call: cache adds the profile fetch, retry adds the driver
     * fetch, debug adds today's run sheets. With no session or every option off, the batch gets an
     * empty list.
     */
    private ApiCall<Void> createTask(VroongTmsSyncOptions options) {

        List<ApiCall<?>> calls = new ArrayList<>();

        if (VroongTmsSdk.isAuthenticated()) {
            if (options.isCacheEnabled()) {
                calls.add(VroongTmsSdk.fetchProfile());
            }
            if (options.isRetryOnFailure()) {
                calls.add(VroongTmsSdk.fetchDriver());
            }
            if (options.isDebug()) {
                calls.add(VroongTmsSdk.fetchTodayRunSheets());
            }
        }
        // The mapper turns the batch result into null to fit the Void result type.
        return new MappedCall<>(new BatchRequest(calls), NullListMapper.getInstance());
    }

}
