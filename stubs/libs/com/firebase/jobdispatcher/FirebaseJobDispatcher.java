// Small replacement for Firebase JobDispatcher (com.firebase.jobdispatcher), a library no registry serves; written from its callers.
package com.firebase.jobdispatcher;

/** Entry point: builds jobs and passes schedule/cancel requests to its Driver. */
public final class FirebaseJobDispatcher {
    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int CANCEL_RESULT_SUCCESS = 0;

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() { return new Job.Builder(); }
    public int schedule(Job job) { return driver.schedule(job); }
    public int cancel(String tag) { return driver.cancel(tag); }
    public int cancelAll() { return driver.cancelAll(); }

    public void mustSchedule(Job job) {
        if (schedule(job) != SCHEDULE_RESULT_SUCCESS) throw new ScheduleFailedException();
    }

    public static final class ScheduleFailedException extends RuntimeException {
    }
}
