package com.teltedex.app.bronze;

import static org.junit.Assert.assertTrue;

import com.teltedex.app.bronze.component.main.MainActivity;
import com.teltedex.sdk.ui.common.component.auth.VroongTmsAuthActivity;

import org.junit.Test;

/** The launcher start: splash, login, then the main screen with today's run sheet. */
public class AppStartTest extends AppTestBase {

    @Test public void startLogInAndSeeTodaysRunSheet() {
        VroongTmsAuthActivity login = launchUntil(VroongTmsAuthActivity.class);
        type(login, R.id.email, server.email());
        type(login, R.id.password, server.password());
        click(login, R.id.btn_login);

        MainActivity main = follow(nextStarted(), MainActivity.class);
        settle();
        assertTrue(log(main).contains("Morning route"));
    }
}
