/*
 * Keeps the current run-sheet list and replaces it with a newly built RunSheetList on each change,
 * copying the old list rather than editing it. Mutating methods are synchronized on the cache, so
 * only one replacement runs at a time, while getCurrent() reads the volatile field without
 * locking. After each real change, the old and new lists are posted to the main looper, where
 * NotifyRunnable calls every listener. Calls that find nothing to change return the current list
 * and post nothing.
 */
package com.teltedex.sdk.core.internal;

import android.os.Handler;
import android.os.Looper;

import com.teltedex.sdk.core.DataStore;
import com.teltedex.sdk.core.RunSheetChangeListener;
import com.teltedex.sdk.core.model.RunSheet;
import com.teltedex.sdk.core.model.RunSheetList;
import com.teltedex.sdk.core.model.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Synchronized the 2 dataset of run sheet and tasks together.
 * </p>
 */
public class RunSheetCache implements DataStore {
    /**
     * Package-visible so NotifyRunnable can lock and iterate it; all access locks on the list
     * itself, not on the cache.
     */
    final List<RunSheetChangeListener> listeners = new ArrayList<RunSheetChangeListener>();
    /**
     * Bound to the main looper, so listeners always run on the main thread whichever thread
     * changed the data.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile RunSheetList runSheet;

    public RunSheetCache(RunSheetList runSheet) {
        this.runSheet = runSheet;
    }

    @Override
    public RunSheetList getCurrent() {
        return runSheet;
    }

    @Override
    public synchronized RunSheetList getDefault() {
        final RunSheetList old = runSheet;
        // Replaces the list with an empty one and notifies, even when the cache was already empty.
        this.runSheet = new RunSheetList();
        notifyChanged(old, runSheet);
        return runSheet;
    }

    @Override
    public synchronized RunSheetList findAll(List<RunSheet> runSheets) {
        // Compares by reference, not equals(): only the identical list object skips the
        // replacement and its notification.
        if (runSheet.getRunSheets() != runSheets) {
            final RunSheetList old = runSheet;
            this.runSheet = new RunSheetList(runSheets);
            notifyChanged(old, runSheet);
        }

        return runSheet;
    }

    @Override
    public synchronized RunSheetList findByItem(RunSheet sheet) {
        final RunSheetList old = runSheet;
        // Upsert: a known id that differs from the cached sheet is replaced at the same index, an
        // unknown id is appended at the end, and an equal sheet changes nothing.
        final RunSheet cached = old.findRunSheet(sheet.getRunSheetId());
        final List<RunSheet> merged = new ArrayList<RunSheet>(old.getRunSheets());
        if (cached != null) {
            if (!cached.equals(sheet)) {
                merged.set(merged.indexOf(cached), sheet);
            } else {
                // Not changed
                return runSheet;
            }
        } else {
            merged.add(sheet);
        }

        this.runSheet = new RunSheetList(merged);
        notifyChanged(old, runSheet);
        return runSheet;
    }

    @Override
    public synchronized RunSheetList save(RunSheet runSheet) {
        final RunSheetList old = this.runSheet;
        final RunSheet cached = old.findRunSheet(runSheet.getRunSheetId());
        // Unlike findByItem, a sheet whose id is not cached is ignored rather than added.
        if (cached!=null && !cached.equals(runSheet)) {
            final List<RunSheet> merged = new ArrayList<RunSheet>(old.getRunSheets());
            merged.set(merged.indexOf(cached), runSheet);

            this.runSheet = new RunSheetList(merged);
            notifyChanged(old, this.runSheet);
        }

        return this.runSheet;
    }

    @Override
    public synchronized RunSheetList findById(String runSheetId) {
        // Removes the run sheet with this id and notifies; an unknown id leaves the list and
        // listeners untouched.
        final RunSheet r = runSheet.findRunSheet(runSheetId);
        if (r != null) {
            final RunSheetList old = runSheet;
            final List<RunSheet> merged = new ArrayList<RunSheet>(old.getRunSheets().size());

            boolean hasRemoved = false;
            for (final RunSheet aR : old.getRunSheets()) {
                // Matches by reference, and the flag drops only the first match, so a list holding
                // the same object twice keeps the second one.
                if (aR != r || hasRemoved) {
                    // Not updating
                    merged.add(aR);
                } else {
                    hasRemoved = true;
                }
            }

            this.runSheet = new RunSheetList(merged);
            notifyChanged(old, runSheet);
        }

        return runSheet;
    }

    /**
     * Replaces each task whose id appears in t and whose value differs, keeping the original
     * order; tasks in t with unknown ids are not added. Example: tasks [A, B, C] with t = {B', D}
     * gives [A, B', C]. Returns r itself when nothing changed, so callers detect a change by
     * reference.
     */
    private synchronized RunSheet mergeTask(RunSheet r, List<Task> t) {
        final List<Task> merged = new ArrayList<Task>(r.getTasks());
        final int size = merged.size();
        final Map<String, Task> mapping = new HashMap<String, Task>();
        for (Task iT : t) {
            // If t holds two tasks with the same id, the later one wins.
            mapping.put(iT.getTaskId(), iT);
        }

        boolean hasChanged = false;

        Task l, r2;
        for (int i = 0; i < size; i++) {
            l = merged.get(i);
            r2 = mapping.get(l.getTaskId());

            if (r2 == null || r2.equals(l)) {
                // Not changed
                continue;
            }

            hasChanged = true;
            merged.set(i, r2);
        }

        return hasChanged ? new RunSheet(r.getRunSheetId(), r.getScheduleName(),
                r.getDepartureTime(), r.getWarehouse(), merged, r.getVersion(), r.getUpdatedAt(),
                r.getCreatedAt()) : r;
    }

    @Override
    public synchronized RunSheetList queryWith(String runSheetId,
            List<Task> task) {
        final RunSheet r = runSheet.findRunSheet(runSheetId);
        if (r == null) {
            return runSheet;
        }

        final RunSheetList old = runSheet;
        final RunSheet merged = mergeTask(r, task);
        // A new sheet object means at least one task changed; only then is the list rebuilt and
        // listeners told.
        if (merged != r) {
            final List<RunSheet> t = new ArrayList<RunSheet>(old.getRunSheets().size());
            for (final RunSheet aR : old.getRunSheets()) {
                if (aR != r) {
                    // Not updating
                    t.add(aR);
                } else {
                    t.add(merged);
                }
            }

            this.runSheet = new RunSheetList(t);
            notifyChanged(old, runSheet);
        }

        return runSheet;
    }

    @Override
    public synchronized RunSheetList queryBy(Map<String, List<Task>> mergeData) {
        final RunSheetList old = runSheet;
        final Map<String, RunSheet> mergedData = new HashMap<String, RunSheet>();
        for (String key : mergeData.keySet()) {
            final RunSheet r = runSheet.findRunSheet(key);
            if (r == null) {
                continue;
            }

            final RunSheet merged = mergeTask(r, mergeData.get(key));
            if (merged != r) {
                mergedData.put(merged.getRunSheetId(), merged);
            }
        }

        if (mergedData.size() > 0) {
            RunSheet selected;
            final List<RunSheet> merged = new ArrayList<RunSheet>(old.getRunSheets().size());
            for (final RunSheet loop : old.getRunSheets()) {
                // Matching is by id, so every cached sheet with an updated id gets the merged
                // version.
                selected = mergedData.get(loop.getRunSheetId());
                if (selected == null) {
                    // Not updating
                    merged.add(loop);
                } else {
                    // Updating
                    merged.add(selected);
                }
            }

            this.runSheet = new RunSheetList(merged);
            notifyChanged(old, runSheet);
        }

        return runSheet;
    }

    @Override
    public synchronized RunSheetList loadWith(String runSheetId,
            List<String> ownerTaskIds) {
        RunSheet old, merged;

        old = runSheet.findRunSheet(runSheetId);
        if (old == null) {
            return runSheet;
        }

        final RunSheetList previous = runSheet;
        final List<Task> mergedTask = new ArrayList<Task>(old.getTasks());
        // Reorders the sheet's tasks to the given id order. The id count must equal the task
        // count, and each id must name a cached task; otherwise IllegalArgumentException is thrown
        // before the cache changes. Example: tasks [A, B, C] with ids [C, A, B] gives [C, A, B].
        final int size = ownerTaskIds.size();

        // .. Load more task
        if (mergedTask.size() != size) {
            throw new IllegalArgumentException("Task ids are not compatible with cached run sheet");
        }

        final Map<String, Task> mergedTaskMapping = new HashMap<String, Task>();
        for (Task iTasks : old.getTasks()) {
            mergedTaskMapping.put(iTasks.getTaskId(), iTasks);
        }

        // .. Start mapping
        Task loaded;
        for (int i = 0; i < size; i++) {
            loaded = mergedTaskMapping.get(ownerTaskIds.get(i));
            if (loaded == null) {
                throw new IllegalArgumentException("Task ids are not compatible with cached " +
                        "run sheet");
            }

            mergedTask.set(i, loaded);
        }

        final List<RunSheet> t = new ArrayList<RunSheet>(previous.getRunSheets());
        merged = new RunSheet(old.getRunSheetId(), old.getScheduleName(), old.getDepartureTime(),
                old.getWarehouse(), mergedTask, old.getVersion(), old.getUpdatedAt(),
                old.getCreatedAt());
        t.set(t.indexOf(old), merged);

        this.runSheet = new RunSheetList(t);
        // Notifies even when the new order matches the old one.
        notifyChanged(previous, runSheet);
        return runSheet;
    }

    @Override
    public void addChangeListener(RunSheetChangeListener l) {
        // Duplicates are kept, so a listener added twice is called twice per change; removal drops
        // one occurrence.
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    @Override
    public boolean removeChangeListener(RunSheetChangeListener l) {
        synchronized (listeners) {
            return listeners.remove(l);
        }
    }

    private void notifyChanged(final RunSheetList oldSheet, final RunSheetList newSheet) {
        // Posting rather than calling directly means listeners run on the main thread after the
        // cache lock is released. Several quick changes produce several posts, each with its own
        // old and new pair.
        handler.post(NotifyRunnable.create(this, oldSheet, newSheet));
    }
}
