/*
 * Opens the SDK's login activity through AppTestBase, with MainActivity as the intent to start
 * after a login. Each test types into the email and password fields and taps the login button. The
 * first test checks that a blank email, a blank password and a malformed email are each rejected
 * on the device, with no request reaching the server. It then checks the message for a wrong
 * password. The second test follows a good login through the stored session, the started intent
 * and the finished activity. It ends by reopening the screen.
 */
package com.teltedex.sdk.ui.common.component.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.teltedex.app.bronze.AppTestBase;
import com.teltedex.app.bronze.component.main.MainActivity;
import com.teltedex.sdk.core.VroongTmsSdk;
import com.teltedex.sdk.ui.common.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The login screen as the splash opens it: its input rules, the server's credential answer, a good login. */
public class LoginScreenTest extends AppTestBase {
    /**
     * This intent is passed to createIntent as the screen to start once the login succeeds.
     */
    private final Intent main = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);

    @Test public void emptyFieldsBadEmailAndWrongPasswordShowTheirMessages() {
        VroongTmsAuthActivity login = openLogin();
        assertEquals(login.getString(R.string.vt__auth__error__email_empty), tryLogIn(login, "", ""));
        assertEquals(login.getString(R.string.vt__auth__error__password_empty), tryLogIn(login, server.email(), ""));
        assertEquals(login.getString(R.string.vt__auth__error__email_format), tryLogIn(login, "driver@", server.password()));
        // An empty request list proves that all three checks ran before any network call.
        assertTrue(server.requests().isEmpty());

        assertEquals(login.getString(R.string.vt__auth__error__invalid_authentication),
                tryLogIn(login, server.email(), "wrong-password")); // the server answers 40001
        // A rejected login must leave no user in the SDK and no token on the server.
        assertNull(VroongTmsSdk.getUser());
        assertTrue(server.liveTokens().isEmpty());
    }

    @Test public void goodLoginStoresTheSessionAndStartsTheNextIntent() {
        VroongTmsAuthActivity login = openLogin();
        type(login, R.id.email, server.email());
        type(login, R.id.password, server.password());
        click(login, R.id.btn_login);

        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.email(), VroongTmsSdk.getUser().getEmail());
        assertEquals(1, server.liveTokens().size());
        assertTrue(login.isFinishing());
        // The activity reports RESULT_OK to whatever started it, as well as finishing itself.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());
        assertTrue(log(openLogin()).contains(server.email())); // the next login starts with the email filled in
    }

    private VroongTmsAuthActivity openLogin() {
        return (VroongTmsAuthActivity) open(VroongTmsAuthActivity.createIntent(RuntimeEnvironment.getApplication(), main));
    }

    /** Types both fields, taps login and returns the error message once one shows. */
    private String tryLogIn(VroongTmsAuthActivity login, String email, String password) {
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        click(login, R.id.btn_login);
        TextView error = (TextView) login.findViewById(R.id.auth_error_message);
        // The wait pumps the main looper until the message view holds text; in the wrong-password
        // case this includes the server round trip.
        runUntil(() -> error.getText().length() > 0);
        // Each message must also appear in the screen's log, not only in the view.
        assertTrue(log(login).contains(error.getText()));
        return error.getText().toString();
    }
}
