package com.teltedex.sdk.core;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.teltedex.sdk.core.database.AppDatabase;
import com.teltedex.stubs.server.ApiServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Starts the API server stand-in on loopback and the SDK pointed at it, as the app does. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static ApiServer server;

    @BeforeClass public static void startServer() throws Exception {
        server = ApiServer.start(0);
    }

    @AfterClass public static void stopServer() {
        server.stop();
    }

    @Before public void startSdk() throws Exception {
        server.reset();
        playServicesAvailable();
        freshSupportSingletons();
        VroongTmsSdk.setServerUrl(server.baseUrl());
        VroongTmsSdk.init(RuntimeEnvironment.getApplication(), null, null, null);
    }

    @After public void stopSdk() throws Exception {
        VroongTmsSdk.shutdown();
        Field db = AppDatabase.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
    }

    /** The device's part: Google Play services is installed (the run supplies the host). */
    static void playServicesAvailable() throws Exception {
        Field field = GoogleApiAvailability.class.getDeclaredField("zaao");
        Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), new GoogleApiAvailability() {
            @Override public int isGooglePlayServicesAvailable(Context context) {
                return ConnectionResult.SUCCESS;
            }
        });
    }

    /**
     * Each test is a new app, but the support library keeps process-wide singletons that Robolectric does not reset:
     * local broadcasts (receivers of earlier tests' screens) and FileProvider roots (earlier tests' data dirs).
     */
    static void freshSupportSingletons() throws Exception {
        Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the main looper until the condition holds. */
    protected static void runUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Enqueues the call as the screens do, and runs the main looper until its result or error arrives. */
    @SuppressWarnings("unchecked")
    protected static <T> T await(ApiCall<T> call) {
        final Object[] outcome = new Object[2];
        call.enqueue(new ResultListener<T>() {
            @Override public void onSuccess(T data) { outcome[0] = data; outcome[1] = Boolean.TRUE; }
            @Override public void onError(VroongTmsException error) { outcome[0] = error; outcome[1] = Boolean.TRUE; }
        });
        runUntil(() -> outcome[1] != null);
        if (outcome[0] instanceof VroongTmsException) throw (VroongTmsException) outcome[0];
        return (T) outcome[0];
    }

    /** Room refuses the main thread, so database reads in tests run on a worker as the SDK's do. */
    protected static <T> T offMain(java.util.concurrent.Callable<T> work) {
        java.util.concurrent.ExecutorService worker = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            return worker.submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            worker.shutdown();
        }
    }

    protected static VroongTmsError.ErrorType errorOf(Runnable call) {
        try {
            call.run();
        } catch (VroongTmsException e) {
            return e.getError().getType();
        }
        throw new AssertionError("no error");
    }

    protected static void logIn() {
        await(VroongTmsSdk.login(server.email(), server.password()));
    }
}
