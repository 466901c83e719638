/*
 * Drives push, token, deep-link, sync, location and SMS flows through the same entry points the
 * platform uses, then checks the results in the SDK's cache, its database and the requests
 * recorded by the test server from the base class. Messaging, token issuing and the telephony side
 * are played by the step helpers at the bottom: push, hostIssuesToken, smsRadio and radioReports.
 * A @Before step clears the controller's static job dispatcher so each test's new application
 * builds its own. Much of the work finishes asynchronously, so checks wait through runUntil and
 * settle instead of asserting at once.
 */
package com.teltedex.app.bronze;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.teltedex.app.bronze.component.fcm.FcmInstanceIDListenerService;
import com.teltedex.app.bronze.component.fcm.FcmListenerService;
import com.teltedex.app.bronze.component.main.MainActivity;
import com.teltedex.app.bronze.component.order.OrderActivity;
import com.teltedex.app.bronze.component.sms.SmsActivity;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.VroongTmsBackgroundService;
import com.teltedex.sdk.core.VroongTmsSdk;
import com.teltedex.sdk.core.database.AppDatabase;
import com.teltedex.sdk.core.internal.VroongTmsController;
import com.teltedex.sdk.core.model.DriverStatus;
import com.teltedex.sdk.core.model.RunSheet;
import com.teltedex.sdk.core.model.Sms;
import com.teltedex.sdk.core.model.SmsChunk;
import com.teltedex.sdk.core.model.UpdateDriverRequestPayload;
import com.teltedex.sdk.ui.common.AppSession;
import com.teltedex.sdk.ui.common.component.auth.VroongTmsAuthActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Push messages, push token, deep links, background sync, location reports and SMS, driven as the host
 * drives them (a message to the messaging service, a broadcast, an intent) against the server stand-in.
 */
public class PushBackgroundTest extends AppTestBase {
    /**
     * Base of every deep link; the tests append a path such as run_sheets/rs-101/orders/ord-1014
     * or a query to it.
     */
    private static final String LINK = "teltedex://delivery.example/";

    /** The job dispatcher is built once per process; each test has a new application (process). */
    @Before public void newProcess() throws Exception {
        Field dispatcher = VroongTmsController.class.getDeclaredField("jobDispatcher");
        dispatcher.setAccessible(true);
        // Both the receiver and the value are null because the field is static; once it is null,
        // the controller builds a fresh dispatcher against the current test's application instead
        // of reusing the one bound to an earlier test.
        dispatcher.set(null, null);
    }

    @Test public void pushMessagesUpdateTheDataAndTheirNotificationsOpenTheRunSheetOrOrder() {
        logIn();
        await(AppSession.updateDriverRequest(new UpdateDriverRequestPayload().withStatus(DriverStatus.WORKING))); // LEFT: no notifications

        // Each push is followed by notification(title), which waits until it is posted, so the
        // cache checks after it see the finished update.
        push("RunSheetUpsertedMessage", "{\"runSheetId\":\"rs-102\"}");
        Notification created = notification("New run sheet");
        assertEquals("Afternoon route", cached("rs-102").getScheduleName());
        // Tapping means taking the intent saved in the notification's content PendingIntent;
        // follow then starts it and returns the screen it opens.
        MainActivity main = follow(tap(created), MainActivity.class);
        assertEquals("rs-102", main.getIntent().getStringExtra("run_sheet_id"));

        // Rewrites the cached copy with the old name so the update push has a real difference to
        // report; the "Changed: customer name" text depends on it.
        cacheClientName("rs-102", "Lim Jaehyun", "Old name");
        push("TaskUpdatedMessage", "{\"runSheetId\":\"rs-102\",\"taskIds\":[\"tk-1021-d\"]}");
        Notification updated = notification("Order updated");
        assertEquals("Changed: customer name", updated.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(StringUtils.gson.toJson(cached("rs-102")).contains("Lim Jaehyun"));
        OrderActivity order = follow(tap(updated), OrderActivity.class);
        // The order screen is opened with the main screen started as well, so back leads to the
        // list.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("ord-1021", order.getIntent().getStringExtra("order_id"));

        push("RunSheetDeletedMessage", "{\"runSheetId\":\"rs-102\"}");
        Notification deleted = notification("Run sheet removed");
        // cached returns null once the run sheet is gone from the current route.
        assertNull(cached("rs-102"));
        assertNotNull(follow(tap(deleted), MainActivity.class));
    }

    @Test public void aNewPushTokenIsRegisteredOncePerSession() {
        // The token is in place before login, so the login flow itself is what registers it.
        hostIssuesToken("token-1");
        VroongTmsAuthActivity login = launchUntil(VroongTmsAuthActivity.class);
        // Nothing is registered while only the login screen is showing.
        assertEquals(0, registrations());
        type(login, R.id.email, server.email());
        type(login, R.id.password, server.password());
        click(login, R.id.btn_login);
        follow(nextStarted(), MainActivity.class);
        assertEquals(Arrays.asList("token-1"), server.pushTokens());

        launchUntil(MainActivity.class);
        // A refresh that reports the same token must not register again, so the count stays at 1.
        Robolectric.buildService(FcmInstanceIDListenerService.class).create().get().onTokenRefresh();
        settle();
        assertEquals(1, registrations());

        hostIssuesToken("token-2");
        // A different token triggers a second registration; runUntil waits because it is sent
        // asynchronously.
        Robolectric.buildService(FcmInstanceIDListenerService.class).create().get().onTokenRefresh();
        runUntil(() -> registrations() == 2);
        assertEquals(Arrays.asList("token-1", "token-2"), server.pushTokens());
    }

    @Test public void deepLinksOpenMainThenTheOrderOrMainFocusedOnOrders() {
        logIn();
        // Fetches today's run sheets first so the run sheet and orders named by the links are
        // cached.
        refreshList();

        // The path segments after run_sheets and orders become the run_sheet_id and order_id
        // extras checked below.
        OrderActivity order = follow(view(LINK + "run_sheets/rs-101/orders/ord-1014"), OrderActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName()); // stacked under it
        assertEquals("rs-101", order.getIntent().getStringExtra("run_sheet_id"));
        assertEquals("ord-1014", order.getIntent().getStringExtra("order_id"));

        // The query as the app's own links carry it (brackets percent-encoded, as Uri.Builder writes them).
        MainActivity main = follow(view(LINK + "run_sheets?focusOrderIds%5B%5D=ord-1014&focusOrderIds%5B%5D=ord-1015"),
                MainActivity.class);
        // Both repeated focusOrderIds[] values arrive, in link order, as one string list extra.
        assertEquals(Arrays.asList("ord-1014", "ord-1015"), main.getIntent().getStringArrayListExtra("focus_order_ids"));
    }

    @Test public void splashSyncAndListRefreshKeepTheCacheInStepWithTheServer() {
        logIn();
        refreshList();
        // Left over from earlier: a run sheet since removed on the server and an outdated client name.
        RunSheet gone = StringUtils.gson.fromJson(StringUtils.gson.toJson(cached("rs-101")).replace("rs-101", "rs-100"), RunSheet.class);
        offMain(() -> VroongTmsController.getTaskService().findByItem(gone));
        cacheClientName("rs-102", "Lim Jaehyun", "Old name");
        // Marks the request count so only requests made by the launch below are checked.
        int before = server.requests().size();

        MainActivity main = launchUntil(MainActivity.class);
        settle();
        List<String> requests = server.requests().subList(before, server.requests().size());
        assertTrue(requests.containsAll(Arrays.asList("GET /m/me", "GET /m/me/companies")));
        assertTrue(log(main).contains("Morning route"));
        // The ids are sorted, so equality shows the stale rs-100 was dropped from the database and
        // nothing else was added.
        runUntil(() -> roomRunSheetIds().equals(Arrays.asList("rs-101", "rs-102")));
        assertTrue(StringUtils.gson.toJson(room("rs-102")).contains("Lim Jaehyun"));
    }

    @Test public void aWorkingDriversLocationIsReportedToTheServer() {
        logIn();
        // No service is started while the driver is not working.
        assertNull(Shadows.shadowOf(app()).getNextStartedService());
        await(AppSession.updateDriverRequest(new UpdateDriverRequestPayload().withStatus(DriverStatus.WORKING)));

        // Switching to WORKING is what starts the background service; its intent is reused to run
        // it.
        Intent started = Shadows.shadowOf(app()).getNextStartedService();
        assertEquals(VroongTmsBackgroundService.class.getName(), started.getComponent().getClassName());
        // Creates the service with that intent and delivers a start command with flags 0 and start
        // id 1, as the system would.
        Robolectric.buildService(VroongTmsBackgroundService.class, started).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5665);
        fix.setLongitude(126.978);
        fix.setTime(System.currentTimeMillis());
        // Feeds one GPS fix to the location manager, as if the device reported it.
        Shadows.shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        runUntil(() -> server.locations().size() == 1);
        // Exactly one report, matching the fix to within 1e-9 degrees.
        assertArrayEquals(new double[] {37.5665, 126.978}, server.locations().get(0), 1e-9);
    }

    @Test public void smsIsComposedFromAPresetScheduledAndSentInParts() throws Exception {
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.SEND_SMS);
        smsRadio();
        logIn();
        SmsActivity screen = (SmsActivity) open(new Intent(app(), SmsActivity.class)
                .putExtra("task_id", "tk-1014-d").putExtra("phone_number", "01055556666"));

        android.support.v4.app.Fragment compose = ((FragmentActivity) screen).getSupportFragmentManager().getFragments().get(0);
        // The navigator's own SMS entry only shows a toast; the screen opened above is what
        // composes and sends.
        AppSession.INSTANCE.getNavigator().sms(compose, "tk-1014-d", "01055556666", null); // the app's navigator
        assertEquals("sms is not supported anymore", ShadowToast.getTextOfLatestToast());

        RecyclerView presets = screen.findViewById(R.id.preset_list);
        String preset = ((TextView) presets.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.preset_content))
                .getText().toString();
        // The preset is lengthened well past one SMS, so the message goes out in the two parts
        // checked below.
        String text = preset + " The parcel is in the box by the door; the code for the lobby is 1234, and please call"
                + " me back at this number if anything is missing or damaged.";
        type(screen, R.id.sms_content, text);
        click(screen, R.id.btn_send);
        // Sending schedules an alarm rather than transmitting at once; the toast confirms the
        // scheduling.
        runUntil(() -> alarms().peekNextScheduledAlarm() != null);
        assertEquals("Message sent.", toastText());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(app().getPackageName(), Shadows.shadowOf(alarm.operation).getSavedIntent().getPackage()); // API 26+
        // Firing the alarm's PendingIntent is what hands the message to SmsManager.
        alarm.operation.send();
        ShadowSmsManager radio = Shadows.shadowOf(android.telephony.SmsManager.getDefault());
        runUntil(() -> radio.getLastSentMultipartTextMessageParams() != null);
        ShadowSmsManager.TextMultipartParams sent = radio.getLastSentMultipartTextMessageParams();
        assertEquals("01055556666", sent.getDestinationAddress());
        assertEquals(2, sent.getParts().size());
        // The parts joined back together reproduce the typed text exactly.
        assertEquals(text, String.join("", sent.getParts()));
        // uid 1 is the first message row in this test's database.
        Sms sms = offMain(() -> db().getSmsDao().findByUid(1));
        assertEquals(Sms.SmsStatus.SENT, sms.getStatus());

        // Both parts report sent but only part 1 reports delivered, so chunk 1 should end
        // DELIVERED and chunk 2 SENT.
        radioReports(sent.getSentIntents().get(0), Activity.RESULT_OK);
        radioReports(sent.getSentIntents().get(1), Activity.RESULT_OK);
        radioReports(sent.getDeliveryIntents().get(0), Activity.RESULT_OK);
        runUntil(() -> chunk(1) == SmsChunk.SmsChunkStatus.DELIVERED && chunk(2) == SmsChunk.SmsChunkStatus.SENT);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(5)); // a sent report runs once
        settle();
        // Checked again after five minutes of looper time, so delayed work on chunk 1's reports
        // has run and its status has not fallen back from DELIVERED.
        assertEquals(SmsChunk.SmsChunkStatus.DELIVERED, chunk(1));
    }

    @Test public void afterARebootPendingMessagesAreRescheduledAndPastOnesTimedOut() {
        logIn();
        long hour = 3600_000L;
        // One message is scheduled an hour ahead and one an hour in the past, so the reboot
        // handling has one of each case.
        long later = offMain(() -> db().getSmsDao().insert(Sms.create("01055556666", "tk-1014-d", "later",
                new Date(System.currentTimeMillis() + hour))));
        long missed = offMain(() -> db().getSmsDao().insert(Sms.create("01055556666", "tk-1015-d", "missed",
                new Date(System.currentTimeMillis() - hour))));

        // The boot broadcast is what makes the app look at pending messages again.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        runUntil(() -> offMain(() -> db().getSmsDao().findByUid(missed)).getStatus() == Sms.SmsStatus.TIMEOVER);
        // Only the future message gets an alarm, its trigger time is still ahead, and it stays
        // PENDING.
        runUntil(() -> alarms().getScheduledAlarms().size() == 1);
        assertTrue(alarms().peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis());
        assertEquals(Sms.SmsStatus.PENDING, offMain(() -> db().getSmsDao().findByUid(later)).getStatus());
    }

    // ---- steps ----

    /** The latest toast's text, also for the app's own toast layout (UiHelper.makeToast). */
    private static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast was shown; otherwise uses the plain toast text when there is
        // no custom view, and the view's R.id.text when there is one.
        return toast == null ? null : toast.getView() == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static AppDatabase db() {
        return VroongTmsSdk.getDatabase();
    }

    /** The host's part: FCM delivers a data message to the app's messaging service. */
    private static void push(String type, String payload) {
        Bundle data = new Bundle();
        data.putString("messageType", type);
        data.putString("payload", payload);
        // A new service instance is created for each push, and the data bundle is wrapped directly
        // into the RemoteMessage it receives.
        Robolectric.buildService(FcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /** Waits until a notification with the title is posted, and checks it can show on API 26+ (its channel exists). */
    private static Notification notification(String title) {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A one-slot array lets the lambda keep the match it found; runUntil retries until a
        // notification with that exact title exists.
        Notification[] found = new Notification[1];
        runUntil(() -> (found[0] = Shadows.shadowOf(manager).getAllNotifications().stream()
                .filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().orElse(null)) != null);
        // Looking up the notification's channel id fails the test if the app posted it without
        // creating its channel.
        assertNotNull(manager.getNotificationChannel(found[0].getChannelId()));
        return found[0];
    }

    private static Intent tap(Notification notification) {
        // Only reads the intent; nothing is sent until follow starts it.
        return Shadows.shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static Intent view(String link) {
        // The explicit class routes the link to the deep-link activity without relying on intent
        // filters.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app(),
                com.teltedex.app.bronze.component.splash.DynamicLinkActivity.class);
    }

    /** The main list's refresh: today's run sheets fetched and cached. */
    private static void refreshList() {
        await(AppSession.listRunSheetsRequest());
        // The route is considered loaded once it holds both run sheets.
        runUntil(() -> VroongTmsSdk.getCurrentRoute().getRunSheets().size() == 2);
    }

    private static RunSheet cached(String id) {
        return VroongTmsSdk.getCurrentRoute().findRunSheet(id);
    }

    /** Stores the cached run sheet again with one client name changed, as an earlier sync would have left it. */
    private static void cacheClientName(String runSheetId, String name, String oldName) {
        // Round-trips the run sheet through JSON, replacing every occurrence of the name text with
        // the old one.
        RunSheet stale = StringUtils.gson.fromJson(StringUtils.gson.toJson(cached(runSheetId)).replace(name, oldName), RunSheet.class);
        // Passed to the task service off the main thread; the tests use this call to put a run
        // sheet back into the cache.
        offMain(() -> VroongTmsController.getTaskService().findByItem(stale));
    }

    private static List<String> roomRunSheetIds() {
        // Reads the database cache rather than the in-memory route and returns ids sorted, so
        // order does not matter to callers.
        return offMain(() -> db().getCacheRepository().getAll()).stream().map(RunSheet::getRunSheetId).sorted()
                .collect(Collectors.toList());
    }

    private static RunSheet room(String id) {
        return offMain(() -> db().getCacheRepository().getAll()).stream().filter(r -> r.getRunSheetId().equals(id))
                .findFirst().orElse(null);
    }

    private static long registrations() {
        // Counts every register request the server has received, including ones from earlier in
        // the test.
        return server.requests().stream().filter("POST /m/register"::equals).count();
    }

    /** The host's part: Play services hands FirebaseInstanceId a new token (kept in its token store). */
    private static void hostIssuesToken(String token) {
        try {
            // Called first so the token store exists before its fields are read.
            FirebaseInstanceId.getInstance(); // its token store is made with it
            Field storeField = FirebaseInstanceId.class.getDeclaredField("zzb");
            storeField.setAccessible(true);
            // The store is held in a static field, hence the null receiver; its preferences are
            // then read from the store instance.
            Object store = storeField.get(null);
            Field prefsField = store.getClass().getDeclaredField("zza");
            prefsField.setAccessible(true);
            SharedPreferences prefs = (SharedPreferences) prefsField.get(store);
            // The entry carries the token, app version "1" and the current time; commit writes it
            // synchronously so the next token read sees it.
            prefs.edit().putString("|T|1|*", "{\"token\":\"" + token + "\",\"appVersion\":\"1\",\"timestamp\":"
                    + System.currentTimeMillis() + "}").commit();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test instead of letting it go on without a token.
            throw new AssertionError(e);
        }
    }

    /** The phone's SMS service, which SmsManager asks for the subscription to send on (subscription 1). */
    private static void smsRadio() throws Exception {
        Class<? extends android.os.IInterface> service = Class.forName("com.android.internal.telephony.ISms")
                .asSubclass(android.os.IInterface.class);
        android.os.Binder binder = new android.os.Binder();
        // The proxy answers asBinder with a fixed Binder, any int-returning call with 1, any
        // boolean call with false and everything else with null.
        Object radio = java.lang.reflect.Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service},
                (proxy, method, args) -> method.getName().equals("asBinder") ? binder : method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        // Registered under "isms", where SmsManager looks it up.
        org.robolectric.shadows.ShadowServiceManager.addBinderService("isms", service, (android.os.IInterface) radio);
    }

    private static ShadowAlarmManager alarms() {
        return Shadows.shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** The radio's part: SmsManager reports a chunk's outcome by sending its PendingIntent with a result code. */
    private static void radioReports(PendingIntent report, int resultCode) {
        // Sends the report's saved intent as an ordered broadcast carrying the result code, then
        // settles so the app's receiver has run.
        app().sendOrderedBroadcast(Shadows.shadowOf(report).getSavedIntent(), null, null, null, resultCode, null, null);
        settle();
    }

    private static SmsChunk.SmsChunkStatus chunk(long uid) {
        SmsChunk chunk = offMain(() -> db().getSmsChunkDao().findByUid(uid));
        // null means the chunk row has not been written yet, which keeps runUntil polling.
        return chunk == null ? null : chunk.getStatus();
    }
}
