package com.teltedex.sdk.core.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities of the app for its EventDispatcher.
 */
final class EventDispatcherCallback implements Application.ActivityLifecycleCallbacks {

    private final EventDispatcher owner;

    EventDispatcherCallback(EventDispatcher owner) {
        this.owner = owner;
    }

    /**
     * Runs after a stop has been handled, so an activity that is restarted at once (for example on
     * rotation) has been counted again and the app does not go to the background.
     */
    static void runCallback(EventDispatcher owner) {
        if (owner.startedActivities == 0) {
            owner.moveToBackground();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        owner.startedActivities++;
        owner.moveToForeground();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (owner.startedActivities > 0) {
            owner.startedActivities--;
        }
        owner.mainHandler.post(OwnerCallbackRunnable.create(owner));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
