/*
 * Calls tick on every visible RecyclerView holder that implements Tickable, but only while the
 * poller is both started and attached to a list. A java.util.Timer fires every intervalMs on its
 * own thread and posts a TickRunnable to a main-looper Handler, so the walk over holders runs on
 * the UI thread. attach/detach and start/stop each set a flag under the instance lock, and the
 * timer runs only while both flags are true. Clearing either flag cancels the timer.
 */
package com.teltedex.sdk.ui.common;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.Timer;
import java.util.TimerTask;

public final class VisiblePollTimer {
    final Handler handler;
    private Timer timer;

    public interface Tickable {
        void tick();
    }

    private RecyclerView recyclerView;
    private final long intervalMs;
    private boolean attached = false;
    private boolean running = false;

    public VisiblePollTimer(long intervalMs) {
        this.intervalMs = intervalMs;
        handler = new Handler(Looper.getMainLooper());
    }

    public void attach(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // If start was called before attach, the timer begins here.
        synchronized (this) {
            attached = true;
            if (running) {
                startTimer();
            }
        }

    }

    public void detach(RecyclerView v) {
        synchronized (this) {
            attached = false;
            stopTimer();
        }
        this.recyclerView = null;
    }

    public synchronized void start() {
        running = true;
        // The null check keeps a second start call from scheduling a second timer.
        if (attached && timer == null) {
            startTimer();
        }
    }

    public synchronized void stop() {
        running = false;
        stopTimer();
    }

    private synchronized void startTimer() {
        timer = new Timer();
        // The first tick comes after one interval and then every interval; the task only hands the
        // work over to the main thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(TickRunnable.create(VisiblePollTimer.this));
            }
        }, intervalMs, intervalMs);
    }

    private synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            // Cleared so that a later start builds a new Timer, because a cancelled Timer cannot
            // be scheduled again.
            timer = null;
        }
    }

    final void notifyVisibleItems() {
        // A tick posted before detach can still run after it, so attachment is checked again here.
        if (!attached || recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a LinearLayoutManager exposes the visible range, so lists using other managers
        // receive no ticks.
        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            for (int i = first; i <= last; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(i);
                // Holders that do not implement Tickable are skipped.
                if (holder instanceof Tickable) {
                    Tickable tick = (Tickable) holder;
                    tick.tick();
                }
            }
        }
    }
}
