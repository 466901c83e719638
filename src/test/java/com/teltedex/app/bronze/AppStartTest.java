package com.teltedex.app.bronze;

import static org.junit.Assert.assertTrue;

import com.teltedex.app.bronze.component.main.MainActivity;
import com.teltedex.sdk.ui.common.component.auth.VroongTmsAuthActivity;

import org.junit.Test;

/** The launcher start: splash, login, then the main screen with today's run sheet. */
public class AppStartTest extends AppTestBase {

    @Test public void startLogInAndSeeTodaysRunSheet() {
        MainActivity main = logInFrom(launchUntil(VroongTmsAuthActivity.class));
        assertTrue(log(main).contains("Morning route"));
    }
}
