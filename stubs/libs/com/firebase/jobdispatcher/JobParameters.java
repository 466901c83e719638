// Small replacement for Firebase JobDispatcher (com.firebase.jobdispatcher), a library no registry serves; written from its callers.
package com.firebase.jobdispatcher;

import android.os.Bundle;

/** What a running JobService is told about its job. */
public interface JobParameters {
    String getService();
    String getTag();
    Bundle getExtras();
}
