/*
 * Registers itself for GPS updates on its first start command and forwards each fix as a LatLng2
 * to LocationUpdateService.schedule, unregistering in onDestroy. isEnabled is a static check that
 * callers can make before starting it. It requires every location permission of the SDK to be
 * granted and the current driver to be authenticated and WORKING.
 */
package com.teltedex.sdk.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.teltedex.sdk.core.internal.LocationUpdateService;
import com.teltedex.sdk.core.model.Driver;
import com.teltedex.sdk.core.model.DriverStatus;
import com.teltedex.sdk.core.model.LatLng2;

/**
 * Runs while a working driver is logged in and the location permissions are granted. Every
 * location update is handed to LocationUpdateService, which reports it to the server.
 */
public class VroongTmsBackgroundService extends Service implements LocationListener {
    /**
     * One minute is the minimum time between updates; a distance of zero adds no distance filter,
     * so updates are throttled by time only.
     */
    private static final long minUpdateTimeMs = 60000L;
    private static final float minUpdateDistanceM = 0f;

    private LocationManager locationManager;

    public static boolean isEnabled(Context context) {
        // Any missing permission returns false before the driver is even looked up.
        for (String permission : VroongTmsSdk.LOCATION_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        Driver driver = VroongTmsSdk.getUser();
        return VroongTmsSdk.isAuthenticated() && driver != null && driver.getStatus() == DriverStatus.WORKING;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A non-null manager means updates were already requested, so repeated start commands do
        // not register the listener twice.
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minUpdateTimeMs, minUpdateDistanceM, this);
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
                // If registration fails, the service stops itself; locationManager is already set,
                // so onDestroy still calls removeUpdates.
                stopSelf();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            LocationUpdateService.schedule(new LatLng2(location.getLatitude(), location.getLongitude()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
