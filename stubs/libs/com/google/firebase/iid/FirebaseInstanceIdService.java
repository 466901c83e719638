// Small replacement for com.google.firebase.iid.FirebaseInstanceIdService, absent from the served firebase-iid 20.0.1; written from its callers.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Service told when the instance ID token changes: each start calls onTokenRefresh. */
public abstract class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
