// Small replacement for Firebase JobDispatcher (com.firebase.jobdispatcher), a library no registry serves; written from its callers.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs jobs inside this process: a scheduled job waits its window start on the main looper, then
 * its JobService is created and started; jobFinished(job, true) runs it again after the retry
 * strategy's backoff. Jobs are kept by tag; replaceCurrent replaces a pending or running job of
 * the same tag, otherwise a pending one is kept.
 */
public final class GooglePlayDriver implements Driver {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> pending = new HashMap<>();
    private final Map<Job, JobService> running = new HashMap<>();
    private final Map<String, Integer> retries = new HashMap<>();

    public GooglePlayDriver(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    @Override
    public synchronized int schedule(Job job) {
        if (job.shouldReplaceCurrent()) cancel(job.getTag());
        else if (pending.containsKey(job.getTag())) return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
        JobTrigger trigger = job.getTrigger();
        enqueue(job, trigger instanceof JobTrigger.ExecutionWindowTrigger
                ? ((JobTrigger.ExecutionWindowTrigger) trigger).getWindowStart() : 0);
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }

    @Override
    public synchronized int cancel(String tag) {
        Runnable waiting = pending.remove(tag);
        if (waiting != null) handler.removeCallbacks(waiting);
        retries.remove(tag);
        for (Job job : new ArrayList<>(running.keySet())) {
            if (!job.getTag().equals(tag)) continue;
            JobService service = running.remove(job);
            handler.post(() -> { service.onStopJob(job); service.onDestroy(); });
        }
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }

    @Override
    public synchronized int cancelAll() {
        for (String tag : new ArrayList<>(pending.keySet())) cancel(tag);
        for (Job job : new ArrayList<>(running.keySet())) cancel(job.getTag());
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }

    private void enqueue(Job job, int delaySeconds) {
        Runnable[] token = new Runnable[1];
        token[0] = () -> start(job, token[0]);
        pending.put(job.getTag(), token[0]);
        handler.postDelayed(token[0], delaySeconds * 1000L);
    }

    private void start(Job job, Runnable token) {
        JobService service;
        synchronized (this) {
            if (pending.get(job.getTag()) != token) return; // replaced or cancelled meanwhile
            pending.remove(job.getTag());
            try {
                service = (JobService) Class.forName(job.getService(), true, context.getClassLoader())
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create job service " + job.getService(), e);
            }
            service.attach(context, this);
            running.put(job, service);
        }
        service.onCreate();
        if (!service.onStartJob(job)) finished(service, job, false);
    }

    /** Called through JobService.jobFinished, from any thread. */
    synchronized void finished(JobService service, Job job, boolean needsReschedule) {
        if (running.get(job) != service) return; // cancelled, replaced or already finished
        running.remove(job);
        handler.post(service::onDestroy);
        String tag = job.getTag();
        if (!needsReschedule) {
            retries.remove(tag);
        } else if (!pending.containsKey(tag)) {
            int retry = retries.containsKey(tag) ? retries.get(tag) + 1 : 1;
            retries.put(tag, retry);
            enqueue(job, job.getRetryStrategy().backoffSeconds(retry));
        }
    }
}
