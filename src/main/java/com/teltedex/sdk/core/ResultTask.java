/*
 * Runs a Supplier on an AsyncTask background thread and hands the outcome to a Callback on the
 * main thread. doInBackground delegates to compute, which wraps either the supplier's return value
 * or whatever it threw in a TaskResult. onPostExecute delegates to deliverResult, which then calls
 * onSuccess or onError.
 */
package com.teltedex.sdk.core;

import android.os.AsyncTask;

public class ResultTask<T> extends AsyncTask<Void, Void, ResultTask.TaskResult<T>> {

    private final Supplier<T> supplier;

    private final Callback<T> callback;

    public ResultTask(final Supplier<T> supplier, final Callback<T> callback) {
        this.supplier = supplier;
        this.callback = callback;
    }

    /**
     * Catching Throwable, which covers Errors and unchecked exceptions, keeps every supplier
     * failure inside the task so it reaches onError rather than ending the background thread.
     */
    protected TaskResult<T> compute(final Void... params) {
        try {
            return new TaskResult<T>(supplier.call());
        } catch (Throwable e) {
            return new TaskResult<T>(e);
        }
    }

    /**
     * With a null callback the result is dropped silently.
     */
    protected void deliverResult(TaskResult<T> result) {
        super.onPostExecute(result);

        if (callback != null) {
            if (result.isSuccess()) {
                callback.onSuccess(result.value);
            } else {
                callback.onError(result.error);
            }
        }
    }

    @Override
    protected TaskResult<T> doInBackground(final Void... params) {
        return compute(params);
    }

    @Override
    protected void onPostExecute(TaskResult<T> result) {
        deliverResult(result);
    }

    public static class TaskResult<T> {
        public final T value;

        public final Throwable error;

        public TaskResult(T value) {
            this.value = value;
            this.error = null;
        }

        public TaskResult(Throwable error) {
            this.value = null;
            this.error = error;
        }

        /**
         * Success depends only on error being null, so a supplier that returns null still counts
         * as success, with a null value.
         */
        public boolean isSuccess() {
            return error == null;
        }
    }

    public interface Supplier<T> {
        T call();
    }

    public interface SuccessCallback<T> {
        void onSuccess(T value);
    }

    public interface ErrorCallback {
        void onError(Throwable error);
    }

    /**
     * Joins both callbacks so that one object can handle either outcome of the task.
     */
    public interface Callback<T> extends ErrorCallback, SuccessCallback<T> {
    }
}
