package com.teltedex.sdk.core.internal;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.database.Observable;
import android.os.Handler;
import android.os.Looper;

import com.teltedex.sdk.core.StateListener;

/**
 * Follows the app's activities and tells the registered StateListeners when the app comes to the
 * foreground or goes to the background. Listeners are called on the main looper.
 */
final class EventDispatcher extends Observable<StateListener> {

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final EventDispatcherCallback callback = new EventDispatcherCallback(this);
    /**
     * Activities between onActivityStarted and onActivityStopped. Only touched on the main thread.
     */
    int startedActivities;
    boolean foreground;

    void register(Application application) {
        application.registerActivityLifecycleCallbacks(callback);
    }

    void unregister(Application application) {
        application.unregisterActivityLifecycleCallbacks(callback);
    }

    /**
     * Called with the level the application receives in onTrimMemory. UI_HIDDEN means no activity
     * of the app is visible any more.
     */
    void trimMemory(int level) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            mainHandler.post(OwnerCallbackRunnable.create(this));
        }
    }

    void moveToForeground() {
        if (!foreground) {
            foreground = true;
            mainHandler.post(OwnerActionRunnable.create(this));
        }
    }

    void moveToBackground() {
        if (foreground) {
            foreground = false;
            mainHandler.post(OwnerSecondActionRunnable.create(this));
        }
    }

    static void runAction(EventDispatcher owner) {
        synchronized (owner.mObservers) {
            for (int i = owner.mObservers.size() - 1; i >= 0; i--) {
                owner.mObservers.get(i).onAppForeground();
            }
        }
    }

    static void runSecondAction(EventDispatcher owner) {
        synchronized (owner.mObservers) {
            for (int i = owner.mObservers.size() - 1; i >= 0; i--) {
                owner.mObservers.get(i).onAppBackground();
            }
        }
    }
}
