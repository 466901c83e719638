// Small replacement for Firebase JobDispatcher (com.firebase.jobdispatcher), a library no registry serves; written from its callers.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/** A Service that runs jobs; GooglePlayDriver creates it, calls onStartJob on the main thread, and waits for jobFinished. */
public abstract class JobService extends Service {
    private GooglePlayDriver driver;

    /** Returns true while work is still going on (finish it later with jobFinished). */
    public abstract boolean onStartJob(JobParameters job);

    /** Called when a running job is cancelled; true asks for a reschedule. */
    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        driver.finished(this, (Job) job, needsReschedule);
    }

    /** Gives a service made by the driver its context (Service.attach is hidden, attachBaseContext is not). */
    final void attach(Context base, GooglePlayDriver driver) {
        attachBaseContext(base);
        this.driver = driver;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
