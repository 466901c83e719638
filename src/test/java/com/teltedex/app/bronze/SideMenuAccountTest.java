/*
 * Drives the side menu and account screens through taps on real views and checks the effects both
 * on screen and on the test server from the base class, whose driver record, password and live
 * tokens change with each action. Most tests log in to the main screen, open the drawer by
 * stepping its animation, and tap menu rows by the adapter positions named by the constants.
 * Confirmation dialogs are found by tag as child fragments of the side menu and accepted with
 * their positive button. Settings are checked again after the SDK is stopped and started again,
 * the way it would be in a new process.
 */
package com.teltedex.app.bronze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltedex.app.bronze.component.contact.ContactChangeActivity;
import com.teltedex.app.bronze.component.extra.SettingsActivity;
import com.teltedex.app.bronze.component.main.MainActivity;
import com.teltedex.app.bronze.component.password.PasswordChangeActivity;
import com.teltedex.app.bronze.component.profile.ProfileActivity;
import com.teltedex.app.bronze.component.sidemenu.SideMenuFragment;
import com.teltedex.sdk.ui.common.component.auth.VroongTmsAuthActivity;
import com.teltedex.sdk.ui.common.error.SessionEvents;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The side menu's driver status, logout, profile, password, phone, settings and placeholder entries. */
public class SideMenuAccountTest extends AppTestBase {
    /**
     * Adapter positions of the side menu rows; 0, 2 and 3 are the entries that only answer TBD.
     */
    private static final int NOTIFICATION = 0, PROFILE = 1, BILLING = 2, PERFORMANCES = 3, SETTINGS = 4;

    @Test public void workingAndLeftUpdateTheDriverAndTheHeaderIcon() {
        MainActivity main = logInToMain();
        // A freshly logged-in driver starts as left, with the matching header icon.
        assertEquals(R.drawable.vt__ic_driver_left, headerIcon(main));
        SideMenuFragment menu = openSideMenu(main);

        // Kept to show that the main list fragment is replaced after the status change.
        Fragment list = content(main);
        clickIn(menu, R.id.btn_working);
        // The server already shows Active before the dialog is confirmed, unlike the left case
        // below.
        runUntil(() -> "Active".equals(server.driver().get("status")));
        confirm(menu, "working_confirm_dialog"); // orders remain: the code tells so once on duty
        assertNotSame(list, content(main)); // the main list is built and loaded again
        assertEquals(main.getString(R.string.sidemenu__driver_status_update__working), toastText());
        assertEquals(R.drawable.vt__ic_driver_working, headerIcon(main));

        clickIn(menu, R.id.btn_left);
        assertEquals("Active", server.driver().get("status")); // waits for the confirmation
        confirm(menu, "left_confirm_dialog");
        runUntil(() -> "Inactive".equals(server.driver().get("status")));
        settle();
        assertEquals(main.getString(R.string.sidemenu__driver_status_update__left), toastText());
        assertEquals(R.drawable.vt__ic_driver_left, headerIcon(main));
    }

    @Test public void logOutFromTheMenuOrByBroadcastShowsTheLoginScreen() {
        MainActivity main = logInToMain();
        // Login leaves exactly one live token on the server.
        assertEquals(1, server.liveTokens().size());
        // A local logout broadcast has the same effect as the menu entry: token revoked, login
        // shown and main finishing.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(SessionEvents.MAIN_LOGOUT_EVENT));
        settle();
        VroongTmsAuthActivity login = follow(nextStarted(), VroongTmsAuthActivity.class);
        assertTrue(server.liveTokens().isEmpty());
        assertTrue(main.isFinishing());

        // Logs in again from the login screen that the broadcast opened.
        main = logInFrom(login);
        assertEquals(1, server.liveTokens().size());
        SideMenuFragment menu = openSideMenu(main);
        clickIn(menu, R.id.btn_logout);
        confirm(menu, "logout_confirm_dialog");
        follow(nextStarted(), VroongTmsAuthActivity.class);
        assertTrue(server.liveTokens().isEmpty());
        // The menu logout also clears the SDK session.
        assertNull(com.teltedex.sdk.ui.common.AppSession.getSession());
        assertTrue(main.isFinishing());
    }

    @Test public void profileShowsTheDriverAndOpensPasswordAndPhoneChange() {
        Locale locale = Locale.getDefault();
        // The profile fields, including the hyphenated phone number, are checked under the Korean
        // locale; the finally block restores the previous default for other tests.
        Locale.setDefault(Locale.KOREA);
        try {
            ProfileActivity profile = openProfile();
            assertEquals("Kim Minsu", text(profile, R.id.name));
            assertEquals(server.email(), text(profile, R.id.login_id));
            assertEquals("Han River Logistics Co.", text(profile, R.id.company));
            assertEquals("010-1234-5678", text(profile, R.id.phone_number));
            // tap clicks the view and returns the intent of the next started screen.
            assertEquals(PasswordChangeActivity.class.getName(), tap(profile, R.id.btn_password).getComponent().getClassName());
            assertEquals(ContactChangeActivity.class.getName(), tap(profile, R.id.btn_phone_number).getComponent().getClassName());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test public void changePasswordValidatesThenTheServerDecides() {
        PasswordChangeActivity screen = follow(tap(openProfile(), R.id.btn_password), PasswordChangeActivity.class);
        assertFalse(screen.findViewById(R.id.btn_complete).isEnabled()); // empty fields: no message, no submit
        assertEquals("", errorShown(screen));
        assertTrue(log(screen).contains("6 or more characters"));        // the guide states the rule below
        // "ab12" is refused with the guide message.
        assertEquals(R.string.vt__password_change__error__not_follow_guide, passwordError(screen, "", "ab12", ""));
        // A six-character mix of letters and digits with a matching confirmation shows no message,
        // even with a wrong old password.
        assertEquals(0, passwordError(screen, "wrong123", "sea7go", "sea7go"));
        assertEquals(R.string.vt__password_change__error__repeated_characters, passwordError(screen, "", "aaaaa1b", ""));
        // Seven letters with no digit are refused with the guide message.
        assertEquals(R.string.vt__password_change__error__not_follow_guide, passwordError(screen, "", "abcdefg", ""));
        assertEquals(R.string.vt__password_change__error__new_is_same_with_old,
                passwordError(screen, server.password(), server.password(), ""));
        assertEquals(R.string.vt__password_change__error__news_are_not_matching,
                passwordError(screen, server.password(), "newpass77", "newpass78"));

        // A wrong old password is not caught on the device; only the server answers it, with the
        // mismatch message below.
        assertEquals(0, passwordError(screen, "wrong123", "newpass77", "newpass77")); // nothing to refuse locally
        click(screen, R.id.btn_complete);
        runUntil(() -> errorShown(screen).equals(screen.getString(R.string.vt__password_change__error__old_is_mismatched)));
        // The refused request leaves the server password unchanged.
        assertEquals("drive2024", server.password());

        // Re-typing the correct old password clears the way for the server to accept the change.
        type(screen, R.id.old_password, "drive2024");
        settle();
        click(screen, R.id.btn_complete);
        runUntil(() -> "newpass77".equals(server.password()));
        runUntil(screen::isFinishing);
    }

    @Test public void changeContactPhoneRefusesEmptyAndNonDigitsThenSaves() {
        ProfileActivity profile = openProfile();
        ContactChangeActivity screen = follow(tap(profile, R.id.btn_phone_number), ContactChangeActivity.class);
        View complete = screen.findViewById(R.id.btn_complete);
        type(screen, R.id.new_phone_number, "");
        settle();
        // Both an empty value and one with letters and symbols keep the complete button disabled.
        assertFalse(complete.isEnabled());
        type(screen, R.id.new_phone_number, "abc#");
        settle();
        assertFalse(complete.isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.success_check).getVisibility());

        type(screen, R.id.new_phone_number, "01098765432");
        settle();
        assertTrue(complete.isEnabled());
        click(screen, R.id.btn_complete);
        runUntil(() -> "01098765432".equals(server.driver().get("phone")));
        runUntil(screen::isFinishing);
        // The profile shows the number formatted, so non-digits are stripped before comparing.
        assertEquals("01098765432", text(profile, R.id.phone_number).replaceAll("\\D", "")); // the profile follows
    }

    @Test public void settingsAreKeptAcrossARestartAndTheBugReportIsShared() throws Exception {
        SettingsActivity settings = openSettings(logInToMain());
        assertEquals("1.0.0", text(settings, R.id.app_version_value));
        CompoundButton vibrate = settings.findViewById(R.id.checkbox_push_vibrate);
        CompoundButton sound = settings.findViewById(R.id.checkbox_push_sound);
        // Vibrate and sound both start checked.
        assertTrue(vibrate.isChecked() && sound.isChecked());
        vibrate.performClick();
        settle();
        ((Spinner) settings.findViewById(R.id.app_theme_spinner)).setSelection(2);
        settle();
        // The address type frame and the bug report button are set GONE by the code as written (SettingsFragment);
        // their click handlers are what a tap runs.
        click(settings, R.id.btn_change_local_address_type);
        // Picks address type row 1, which should be the selected row after the restart.
        pickAddressType(settings, 1);

        click(settings, R.id.btn_send_bug_reporting);
        Intent chooser = Shadows.shadowOf(settings).getNextStartedActivity();
        // The started intent is a chooser wrapping the ACTION_SEND share.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri log = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(settings.getString(R.string.file_provider_authorities), log.getAuthority());
        // The stream is a file-provider URI, and the read-grant flag lets the receiving app open
        // it.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File[] logs = new File(settings.getCacheDir(), "logcat").listFiles();
        // Exactly one log file is written under the cache's logcat folder, and the shared URI ends
        // with its name.
        assertEquals(1, logs.length);
        assertTrue(log.getPath().endsWith(logs[0].getName()));

        settings.finish();
        // Restarting after finishing the screen makes the checks below read only what the SDK
        // stored.
        restartSdk(); // a new process: the SDK comes back from what it stored
        SettingsActivity again = openSettings(launchUntil(MainActivity.class));
        // Only vibrate was changed, so it alone is unchecked.
        assertFalse(((CompoundButton) again.findViewById(R.id.checkbox_push_vibrate)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.checkbox_push_sound)).isChecked());
        assertEquals(2, ((Spinner) again.findViewById(R.id.app_theme_spinner)).getSelectedItemPosition());
        click(again, R.id.btn_change_local_address_type);
        assertTrue(addressTypeRow(again, 1).isSelected());
        assertFalse(addressTypeRow(again, 0).isSelected());
    }

    @Test public void placeholderEntriesAnswerTbd() {
        MainActivity main = logInToMain();
        SideMenuFragment menu = openSideMenu(main);
        for (int entry : new int[] {NOTIFICATION, BILLING, PERFORMANCES}) {
            // Reset on each pass so a toast from the previous entry cannot satisfy the check.
            ShadowToast.reset();
            tapMenu(menu, entry);
            assertEquals("TBD", toastText());
            // A placeholder entry opens no screen.
            assertEquals(null, Shadows.shadowOf(main).getNextStartedActivity());
        }
    }

    // ---- shared steps ----

    private MainActivity logInToMain() {
        return logInFrom(launchUntil(VroongTmsAuthActivity.class));
    }

    private void restartSdk() throws Exception {
        stopSdk();
        // The server URL is set again before init so the restarted SDK talks to the same test
        // server; the remaining init arguments are null.
        com.teltedex.sdk.core.VroongTmsSdk.setServerUrl(server.baseUrl());
        com.teltedex.sdk.core.VroongTmsSdk.init(RuntimeEnvironment.getApplication(), null, null, null);
    }

    /** The user taps the header icon, which opens the drawer with the side menu. */
    private SideMenuFragment openSideMenu(MainActivity main) {
        // The header icon in the content fragment is what opens the drawer.
        content(main).getView().findViewById(R.id.btn_left).performClick();
        android.support.v4.widget.DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        runUntil(() -> { // the slide animation steps on each frame
            // computeScroll advances the drawer's scroller, and the looper then runs 50 ms of
            // frames each round until the drawer reports open.
            drawer.computeScroll();
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return drawer.isDrawerOpen(android.view.Gravity.START);
        });
        return (SideMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.drawer);
    }

    private ProfileActivity openProfile() {
        MainActivity main = logInToMain();
        tapMenu(openSideMenu(main), PROFILE);
        return follow(nextStarted(), ProfileActivity.class);
    }

    private SettingsActivity openSettings(MainActivity main) {
        tapMenu(openSideMenu(main), SETTINGS);
        return follow(nextStarted(), SettingsActivity.class);
    }

    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("container_fragment");
    }

    private static int headerIcon(MainActivity main) {
        ImageView icon = content(main).getView().findViewById(R.id.btn_left);
        // Returns the resource id the icon's drawable was created from, compared against the
        // driver status icons.
        return Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** The app's toasts carry their own view (UiHelper.makeToast): the text shown is in it. */
    private static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast was shown; otherwise the text of the app's own toast view.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    private static void clickIn(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        settle();
    }

    private static void tapMenu(SideMenuFragment menu, int position) {
        RecyclerView list = menu.getView().findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    private static void confirm(Fragment host, String tag) {
        // The dialog is added asynchronously as a child fragment of the host, so it is waited for
        // by tag before its positive button is pressed.
        runUntil(() -> host.getChildFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) host.getChildFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private Intent tap(Activity screen, int id) {
        click(screen, id);
        return nextStarted();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String errorShown(Activity screen) {
        TextView message = screen.findViewById(R.id.change_error_message);
        // A hidden message counts as no message and returns an empty string.
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : "";
    }

    /** Types the three fields and returns the string resource whose text the screen shows, 0 for none. */
    private static int passwordError(Activity screen, String old, String fresh, String confirm) {
        type(screen, R.id.old_password, old);
        type(screen, R.id.new_password, fresh);
        type(screen, R.id.new_password_confirm, confirm);
        settle();
        String shown = errorShown(screen);
        if (shown.isEmpty()) {
            assertTrue(screen.findViewById(R.id.btn_complete).isEnabled());
            return 0;
        }
        assertFalse(screen.findViewById(R.id.btn_complete).isEnabled());
        for (int id : new int[] {R.string.vt__password_change__error__not_follow_guide,
                R.string.vt__password_change__error__repeated_characters,
                R.string.vt__password_change__error__new_is_same_with_old,
                R.string.vt__password_change__error__news_are_not_matching}) {
            if (shown.equals(screen.getString(id))) return id;
        }
        throw new AssertionError("unexpected message: " + shown);
    }

    private static View addressTypeRow(SettingsActivity settings, int position) {
        Fragment settingsFragment = settings.getSupportFragmentManager().findFragmentByTag("container_fragment");
        DialogFragment dialog = null;
        for (Fragment child : settingsFragment.getChildFragmentManager().getFragments()) {
            // The last dialog fragment among the settings fragment's children is taken as the
            // address type picker.
            if (child instanceof DialogFragment) dialog = (DialogFragment) child;
        }
        assertNotNull(dialog);
        RecyclerView rows = dialog.getView().findViewById(R.id.recycler_view);
        // Returns the row view at that adapter position, whose selected state shows the stored
        // choice.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void pickAddressType(SettingsActivity settings, int position) {
        addressTypeRow(settings, position).performClick();
        settle();
    }
}
