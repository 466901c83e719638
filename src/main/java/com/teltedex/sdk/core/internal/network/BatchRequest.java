/*
 * Runs a list of ApiCall requests together and returns their results in the order the requests
 * were added. There are two paths. computeResult blocks: it builds a BatchState, which runs each
 * request's getResult on the SDK executor and waits on a latch. execute(listener, looper) does not
 * block: it enqueues each request and posts either the full result list or the first error to the
 * given looper. In both paths the first error ends the batch and cancels the other requests, and
 * requests must be added before either path starts.
 */
package com.teltedex.sdk.core.internal.network;

import android.os.Handler;
import android.os.Looper;

import com.teltedex.sdk.core.ApiCall;
import com.teltedex.sdk.core.BaseTask;
import com.teltedex.sdk.core.ResultListener;
import com.teltedex.sdk.core.ResultTask;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.VroongTmsError;
import com.teltedex.sdk.core.VroongTmsException;
import com.teltedex.sdk.core.VroongTmsSdk;
import com.teltedex.sdk.core.internal.AbortableCountDownLatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Sends multiple request in parallel.
 */
public class BatchRequest extends BaseTask {
    /**
     * Position in this list is the index of the request's result; addRequest and cancelRequests
     * lock on this list.
     */
    private final List<ApiCall> requests = new ArrayList<>();
    /**
     * Set by both execution paths; once true, addRequest rejects new requests and isExecuted
     * reports true.
     */
    private volatile boolean started = false;
    private volatile boolean cancelled = false;
    /**
     * Set only by the asynchronous path, or at once when that path has no requests; callbacks
     * check it so that only one outcome is posted.
     */
    volatile boolean finished = false;
    /**
     * State of the latest blocking run; executeRequests cancels the previous one before replacing
     * it, and cancel() aborts it.
     */
    private volatile BatchRequest.BatchState state;
    /**
     * Count of successful callbacks in the asynchronous path, reset to 0 on each execute; when it
     * reaches the request count, the results are posted.
     */
    int completedCount;

    public BatchRequest() {
    }

    /**
     * Copies the given requests in their iteration order, which fixes the result order.
     */
    public BatchRequest(List<? extends ApiCall> requests) {
        this.requests.addAll(requests);
    }

    /**
     * Throws IllegalStateException once either execution path has started.
     */
    public void addRequest(ApiCall request) {
        if (this.started) {
            throw new IllegalStateException("Should add request before execute request");
        } else {
            synchronized (this.requests) {
                this.requests.add(request);
            }
        }
    }

    /**
     * Runs request in parallel and waits for all the requests to finish.
     *
     * @return The result of requests
     */
    @Override
    protected List<Object> computeResult() {
        return this.executeRequests();
    }

    /**
     * Blocking path. An empty list returns a new empty list and creates no state. Otherwise it
     * returns the list from BatchState, or throws what StringUtils.wrapError builds from the
     * stored error and a NETWORK/UNKNOWN_ERROR fallback that carries that error as its cause.
     */
    protected List<Object> executeRequests() {
        this.started = true;
        // Aborts the latch and pending tasks of any earlier run, so that run stops waiting instead
        // of finishing alongside this one.
        if (this.state != null) {
            this.state.cancel();
        }

        if (this.requests.size() == 0) {
            return new ArrayList<>();
        } else {
            // State is published before requests are added, so a concurrent cancel() reaches this
            // run.
            BatchState batchState = this.state = new BatchRequest.BatchState();
            Iterator iterator = this.requests.iterator();

            while (iterator.hasNext()) {
                ApiCall request = (ApiCall) iterator.next();
                batchState.addRequest(request);
            }

            try {
                batchState.execute();
                if (batchState.isSucceeded()) {
                    return batchState.getResults();
                } else {
                    Throwable error = batchState.getError();
                    throw StringUtils.wrapError(error, new VroongTmsException(VroongTmsError.ErrorCategory.NETWORK, VroongTmsError.ErrorType.UNKNOWN_ERROR, "Unknown error", null, error));
                }
            } catch (InterruptedException e) {
                // Interruption while waiting on the latch is reported as a cancelled request.
                throw new VroongTmsException(VroongTmsError.ErrorCategory.NETWORK, VroongTmsError.ErrorType.REQUEST_CANCELLED, "User cancelled the request", null, e);
            }
        }
    }

    /**
     * Each request is enqueued with a listener that holds its index, so results land by position
     * whatever the completion order: with three requests finishing 2, 0, 1, the third callback
     * posts [r0, r1, r2]. Results and errors go through a Handler on the given looper, but the
     * empty case calls listener.onSuccess directly on the calling thread.
     */
    @Override
    protected void execute(final ResultListener listener, final Looper looper) {
        this.started = true;
        final int size = this.requests.size();
        if (size == 0) {
            this.finished = true;
            listener.onSuccess(new ArrayList<>());
        } else {
            // Sized once from the snapshot taken at entry.
            final Object[] results = new Object[size];
            this.completedCount = 0;

            for (int i = 0; i < size; ++i) {
                // Effectively final copy of the loop index, so each anonymous listener keeps its
                // own slot.
                final int i_ = i;
                this.requests.get(i).enqueue(new ResultListener() {
                    public void onSuccess(Object result) {
                        // Callbacks that arrive after an error or after full delivery are ignored.
                        if (!BatchRequest.this.finished) {
                            BatchRequest.this.completedCount = BatchRequest.this.completedCount + 1;
                            results[i_] = result;
                            if (BatchRequest.this.completedCount == size) {
                                BatchRequest.this.finished = true;
                                (new Handler(looper)).post(ResultRunnable.of(listener, results));
                            }

                        }
                    }

                    // The first error marks the batch finished, cancels every request including
                    // those already done, and posts only that error.
                    public void onError(VroongTmsException error) {
                        if (!BatchRequest.this.finished) {
                            BatchRequest.this.finished = true;
                            BatchRequest.this.cancelRequests();
                            (new Handler(looper)).post(ErrorRunnable.of(listener, error));
                        }
                    }
                });
            }

        }
    }

    @Override
    public boolean isExecuted() {
        return this.started;
    }

    /**
     * Marks the batch cancelled, cancels each ApiCall for the asynchronous path, and aborts any
     * blocking run; finished is not changed here.
     */
    @Override
    public void cancel() {
        this.cancelled = true;
        this.cancelRequests();
        if (this.state != null) {
            this.state.cancel();
        }

    }

    /**
     * Holds the list's lock so addRequest cannot change the list while it is iterated.
     */
    final void cancelRequests() {
        synchronized (this.requests) {
            Iterator iterator = this.requests.iterator();

            while (iterator.hasNext()) {
                ApiCall request = (ApiCall) iterator.next();
                request.cancel();
            }

        }
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * Reports finished, which only the asynchronous path sets; a blocking run leaves it unchanged.
     */
    @Override
    public boolean isDone() {
        return this.finished;
    }

    /**
     * State of one blocking run: it wraps each request in a ResultTask, starts them all, and waits
     * on a latch that the last success or the first error counts down, or that cancel aborts.
     */
    private static class BatchState {
        /**
         * Count of 1: a single countDown, from the last success or the first error, releases the
         * waiting thread.
         */
        private final AbortableCountDownLatch latch;
        /**
         * Tasks in add order; cancelPending empties it.
         */
        private List<ResultTask<?>> pending;
        /**
         * Set to the task count by execute and decremented on each success.
         */
        private volatile int remaining;
        private Object[] results;
        private Throwable error;
        private boolean executed;
        private boolean succeeded;
        /**
         * Set by the first final outcome; later callbacks check it and do nothing.
         */
        private volatile boolean done;

        public BatchState() {
            this.executed = false;
            this.succeeded = false;
            this.pending = new ArrayList<>();
            this.done = false;
            this.latch = new AbortableCountDownLatch(1);
        }

        /**
         * The index is the list size at the time of adding, so it equals the task's position and
         * its slot in results.
         */
        public void addRequest(final ApiCall request) {
            synchronized (this.pending) {
                final int index = this.pending.size();
                this.pending.add(new ResultTask(RequestValueSupplier.of(request), new ResultTask.Callback() {
                    public void onSuccess(Object result) {
                        if (!BatchState.this.done) {
                            // Starting from the task count, the last success reaches 0; with two
                            // tasks the count goes 2, 1, 0.
                            BatchState.this.remaining = BatchState.this.remaining - 1;
                            BatchState.this.results[index] = result;
                            if (BatchState.this.remaining == 0) {
                                BatchState.this.succeeded = true;
                                BatchState.this.done = true;
                                BatchState.this.latch.countDown();
                            }

                        }
                    }

                    public void onError(Throwable error) {
                        if (!BatchState.this.done) {
                            BatchState.this.succeeded = false;
                            BatchState.this.done = true;
                            // Cancels and clears the other tasks; the error is stored before
                            // countDown so the waiting thread can read it.
                            BatchState.this.cancelPending();
                            BatchState.this.error = error;
                            BatchState.this.latch.countDown();
                        }
                    }
                }));
            }
        }

        public void cancel() {
            cancelPending();
            // The latch is aborted whether or not execution has begun, so an execute that starts
            // after this cancel fails at once instead of waiting on an empty pending list.
            this.latch.abort(new VroongTmsException(VroongTmsError.ErrorCategory.NETWORK, VroongTmsError.ErrorType.REQUEST_CANCELLED, "User cancelled the request", null));

        }

        /**
         * Fixed-size list view over the results array.
         */
        public List<Object> getResults() {
            return Arrays.asList(this.results);
        }

        public Throwable getError() {
            return this.error;
        }

        public boolean isSucceeded() {
            return this.succeeded;
        }

        /**
         * Can run only once; a second call throws ILLEGAL_STATE. results and remaining are sized
         * before any task starts, because callbacks index into results and decrement remaining. It
         * then blocks until the latch is released or aborted.
         */
        public void execute() throws InterruptedException {
            if (this.executed) {
                throw new VroongTmsException(VroongTmsError.ErrorCategory.INTERNAL, VroongTmsError.ErrorType.ILLEGAL_STATE, "Request already executed");
            } else {
                this.executed = true;
                int size = this.pending.size();
                this.results = new Object[size];
                this.remaining = size;
                Iterator iterator = this.pending.iterator();

                while (iterator.hasNext()) {
                    ResultTask<?> task = (ResultTask) iterator.next();
                    task.executeOnExecutor(VroongTmsSdk.getExecutor(), new Void[0]);
                }

                this.latch.await();
            }
        }

        /**
         * Locks the same list as addRequest, calls cancel(true) on each task, and empties the
         * list.
         */
        private void cancelPending() {
            synchronized (this.pending) {
                Iterator iterator = this.pending.iterator();

                while (iterator.hasNext()) {
                    ResultTask<?> task = (ResultTask) iterator.next();
                    task.cancel(true);
                }

                this.pending.clear();
            }
        }
    }
}
