// Small replacement for Firebase JobDispatcher (com.firebase.jobdispatcher), a library no registry serves; written from its callers.
package com.firebase.jobdispatcher;

/** The backend that the dispatcher hands its jobs to. */
public interface Driver {
    int schedule(Job job);
    int cancel(String tag);
    int cancelAll();
}
