package com.teltedex.sdk.ui.common.component.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.teltedex.app.bronze.AppTestBase;
import com.teltedex.app.bronze.component.main.MainActivity;
import com.teltedex.sdk.ui.common.R;
import com.teltedex.sdk.ui.common.component.auth.VroongTmsAuthActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The splash gate: without a session it opens the login screen, with one the main intent it was given. */
public class SplashGateTest extends AppTestBase {
    private final Intent main = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);

    @Test public void noSessionOpensTheLoginScreen() {
        VroongTmsAuthActivity login = follow(VroongTmsSplashActivity.createIntent(RuntimeEnvironment.getApplication(), main),
                VroongTmsAuthActivity.class);
        assertTrue(log(login).contains(login.getString(R.string.vt__auth__btn_login)));
        assertEquals("Inactive", server.driver().get("status"));
    }

    @Test public void aSessionOpensTheMainIntentWithTheDriverWorking() {
        logIn();
        follow(VroongTmsSplashActivity.createIntent(RuntimeEnvironment.getApplication(), main),
                VroongTmsSplashActivity.class);

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Active", server.driver().get("status"));
    }
}
