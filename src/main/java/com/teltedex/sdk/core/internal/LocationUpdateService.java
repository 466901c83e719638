/*
 * Reports the device location to the server as a job that needs a network. schedule stores the
 * location in the job extras. onStartJob reads it back, starts VroongTmsSdk.updateLocation and
 * keeps the call in pendingRequest. The listener ends the job, asking for a retry only on timeout
 * or connection errors. onStopJob cancels a call still in flight and asks for a reschedule.
 */
package com.teltedex.sdk.core.internal;

import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.teltedex.sdk.core.ApiCall;
import com.teltedex.sdk.core.ResultListener;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.VroongTmsException;
import com.teltedex.sdk.core.VroongTmsError;
import com.teltedex.sdk.core.VroongTmsSdk;
import com.teltedex.sdk.core.model.LatLng2;

public class LocationUpdateService extends JobService {
    private final static String latLngExtraKey = StringUtils.getString("EXTRA_LATLNG");

    /**
     * Kept so onStopJob can cancel the call; it is replaced on each start that finds a location.
     */
    private ApiCall<Void> pendingRequest;

    /**
     * Schedules one report of the given location. A newer location replaces a report not yet run.
     */
    public static void schedule(LatLng2 location) {
        FirebaseJobDispatcher dispatcher = VroongTmsController.getJobDispatcher();
        Bundle extra = new Bundle();
        extra.putParcelable(latLngExtraKey, location);
        dispatcher.mustSchedule(dispatcher.newJobBuilder()
                .setService(LocationUpdateService.class)
                .setTag("LocationUpdateService")
                .setTrigger(Trigger.executionWindow(0, 0))
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .setExtras(extra)
                .build());
    }

    @Override
    public boolean onStartJob(final JobParameters job) {
        Bundle extra = job.getExtras();
        final LatLng2 location = extra == null ? null : extra.getParcelable(latLngExtraKey);
        // With no extras or no location, returning false tells the dispatcher there is nothing
        // left to do, and no request is made.
        if (location == null) {
            return false;
        }
        pendingRequest = VroongTmsSdk.updateLocation(location);
        pendingRequest.enqueue(new ResultListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                Log.d("LocationUpdateService", "Location pushed to server:" +
                                               location.getLatitude() +
                                               ", " + location.getLongitude()
                );
                // Answers the question: "Should this job be retried?"
                LocationUpdateService.this.jobFinished(job, false);
            }

            @Override
            public void onError(VroongTmsException err) {
                VroongTmsError error = err.getError();
                // TIMEOUT and CONNECTION_ERROR finish with retry set to true, so the dispatcher
                // reruns the job with exponential backoff. SESSION_EXPIRED logs and then falls
                // through to the default, which finishes without retry like every other error
                // type.
                switch (error.getType()) {
                    case TIMEOUT:
                    case CONNECTION_ERROR:
                        LocationUpdateService.this.jobFinished(job, true);
                        break;
                    case SESSION_EXPIRED:
                        Log.d("LocationUpdateService", "Stop service : user logged out");
                    default:
                        LocationUpdateService.this.jobFinished(job, false);
                        break;
                }
                err.printStackTrace();
            }
        });
        return true; // Answers the question: "Is there still work going on?"
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        Log.d("LocationUpdateService", "Background service terminated");
        // Returns true, asking for a reschedule, only when it cancelled a call that had neither
        // finished nor been cancelled. In all other cases it returns false.
        if (pendingRequest != null && !pendingRequest.isCancelled() && !pendingRequest.isDone()) {
            pendingRequest.cancel();
            return true;
        }
        return false;
    }
}
