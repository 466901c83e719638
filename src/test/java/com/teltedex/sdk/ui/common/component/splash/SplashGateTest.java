/*
 * Starts the splash activity with MainActivity as its target and follows it to where it lands.
 * Without a session it opens the login activity and the driver stays "Inactive" on the server.
 * With a session it starts the main intent and the driver becomes "Active". The third test denies
 * CALL_PHONE and checks the permission request for coarse location, fine location and CALL_PHONE.
 * It answers with CALL_PHONE refused and expects the permission dialog, with no main screen
 * started.
 */
package com.teltedex.sdk.ui.common.component.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.teltedex.app.bronze.AppTestBase;
import com.teltedex.app.bronze.component.main.MainActivity;
import com.teltedex.sdk.ui.common.R;
import com.teltedex.sdk.ui.common.component.auth.VroongTmsAuthActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;

/** The splash gate: without a session it opens the login screen, with one the main intent it was given once the app's permissions are granted. */
public class SplashGateTest extends AppTestBase {
    private final Intent main = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);

    @Test public void noSessionOpensTheLoginScreen() {
        VroongTmsAuthActivity login = follow(VroongTmsSplashActivity.createIntent(RuntimeEnvironment.getApplication(), main),
                VroongTmsAuthActivity.class);
        assertTrue(log(login).contains(login.getString(R.string.vt__auth__btn_login)));
        // With no session the splash must not touch the driver, so the server's status is still
        // "Inactive".
        assertEquals("Inactive", server.driver().get("status"));
    }

    @Test public void aSessionOpensTheMainIntentWithTheDriverWorking() {
        logIn();
        follow(VroongTmsSplashActivity.createIntent(RuntimeEnvironment.getApplication(), main),
                VroongTmsSplashActivity.class);

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Passing the gate with a session also sets the driver to working, which the server stores
        // as "Active".
        assertEquals("Active", server.driver().get("status"));
    }

    @Test public void theGateAsksForLocationAndCallPhoneAndBlocksWithoutThem() {
        logIn();
        // Only CALL_PHONE is denied, yet the request still lists all three permissions the gate
        // needs.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        VroongTmsSplashActivity splash = follow(VroongTmsSplashActivity.createIntent(RuntimeEnvironment.getApplication(), main),
                VroongTmsSplashActivity.class);
        // The request is made after the splash has started, so the test waits for it on the main
        // looper.
        runUntil(() -> Shadows.shadowOf(splash).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(splash).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE), Arrays.asList(asked.requestedPermissions));

        // The answer is delivered directly, granting both location permissions and refusing
        // CALL_PHONE.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        settle();
        assertNotNull(splash.getSupportFragmentManager().findFragmentByTag("permission_required_dialog"));
        ShadowApplication device = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // The first started activity is the system permission request itself, recorded when the
        // splash asked.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, device.getNextStartedActivity().getAction());
        assertNull(device.getNextStartedActivity());                  // no main screen behind the dialog
    }
}
