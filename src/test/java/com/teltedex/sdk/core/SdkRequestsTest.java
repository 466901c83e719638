/*
 * Sends each public request of VroongTmsSdk to the ApiServer that SdkTestBase starts, then checks
 * the result through the server's own accessors: tokens, password, driver record, parcels and task
 * order. await enqueues an ApiCall and pumps the main looper until its listener fires, rethrowing
 * a VroongTmsException. errorOf turns that exception into its ErrorType, so a failure can be
 * compared as a value. Every test logs in before its main request. The one exception is the
 * wrong-password case, which must fail while no session exists.
 */
package com.teltedex.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltedex.sdk.core.VroongTmsError.ErrorType;
import com.teltedex.sdk.core.model.CancelReason;
import com.teltedex.sdk.core.model.DeliveryStatus;
import com.teltedex.sdk.core.model.DriverStatus;
import com.teltedex.sdk.core.model.LatLng2;
import com.teltedex.sdk.core.model.Order;
import com.teltedex.sdk.core.model.ParcelStatus;
import com.teltedex.sdk.core.model.ResolutionPayload;
import com.teltedex.sdk.core.model.RunSheet;
import com.teltedex.sdk.core.model.Task;
import com.teltedex.sdk.core.model.UpdateDriverRequestPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

/** One test per request the SDK makes, against the server stand-in. */
public class SdkRequestsTest extends SdkTestBase {

    @Test public void logInStoresTheSession() {
        logIn();
        // A successful login leaves exactly one live token on the server.
        assertEquals(1, server.liveTokens().size());
        assertEquals(server.email(), VroongTmsSdk.getUser().getEmail());
    }

    @Test public void serverErrorsReachTheCallerAsTheirTypes() {
        // This runs before logIn, so the server's credential rejection must surface as
        // INVALID_CREDENTIAL.
        assertEquals(ErrorType.INVALID_CREDENTIAL, errorOf(() -> await(VroongTmsSdk.login(server.email(), "wrong"))));
        logIn();
        assertEquals(ErrorType.ENTITY_NOT_FOUND, errorOf(() -> await(VroongTmsSdk.fetchOrder("no-such-order"))));
        // A missing order and a missing run sheet map to different error types, so the SDK must
        // tell the two requests apart.
        assertEquals(ErrorType.RUN_SHEET_NOT_FOUND, errorOf(() -> await(VroongTmsSdk.fetchRunSheet("no-such-run-sheet"))));
    }

    @Test public void logOutEndsTheSession() {
        logIn();
        await(VroongTmsSdk.logout());
        // Logging out must revoke the token on the server, not only forget it locally.
        assertTrue(server.liveTokens().isEmpty());
    }

    @Test public void changePassword() {
        logIn();
        // The current password is captured before the change, because server.password() reports
        // whatever the server holds now.
        String old = server.password();
        await(VroongTmsSdk.changePassword(old, "newpass123"));
        assertEquals("newpass123", server.password());
        // Passing the old password again must now fail, which shows the change took effect on the
        // server.
        assertEquals(ErrorType.INVALID_CREDENTIAL, errorOf(() -> await(VroongTmsSdk.changePassword(old, "other123"))));
    }

    @Test public void syncFetchesDriverAndCompanySettings() {
        logIn();
        // The flag is set on the server before the sync, so the settings can only show it if
        // startSync fetched the company data.
        server.setCompanyMeta("usePodSignature", true);
        await(VroongTmsSdk.startSync(new VroongTmsSyncOptions()));
        assertTrue(VroongTmsSdk.getSettings().isUsePodSignature());
        assertEquals(server.driver().get("name"), VroongTmsSdk.getUser().getName());
    }

    @Test public void todaysRunSheetsAreListedAndCached() {
        logIn();
        assertEquals(Arrays.asList("rs-101", "rs-102"), todaysRunSheetIds());
        // The cache is written after the result has been delivered, so the test polls the
        // repository until both run sheets are stored.
        runUntil(() -> offMain(() -> VroongTmsSdk.getDatabase().getCacheRepository().getAll()).size() == 2);

        Locale locale = Locale.getDefault();
        // Under this locale the same ids must come back, so the SDK's request for today must not
        // depend on the default locale's digits.
        Locale.setDefault(new Locale("ar", "EG")); // a device locale that writes its own digits
        try {
            assertEquals(Arrays.asList("rs-101", "rs-102"), todaysRunSheetIds());
        } finally {
            // The default locale is JVM-wide, so it is restored even when the assertion fails, to
            // keep it from leaking into later tests.
            Locale.setDefault(locale);
        }
    }

    private List<String> todaysRunSheetIds() {
        List<String> ids = new ArrayList<>();
        for (RunSheet runSheet : await(VroongTmsSdk.fetchTodayRunSheets())) ids.add(runSheet.getRunSheetId());
        // Sorting makes the comparison independent of the order in which the server lists the run
        // sheets.
        Collections.sort(ids);
        return ids;
    }

    @Test public void fetchOneRunSheetAndOneOrder() {
        logIn();
        RunSheet runSheet = await(VroongTmsSdk.fetchRunSheet("rs-102"));
        assertEquals(6, runSheet.getTasks().size());
        Order order = await(VroongTmsSdk.fetchOrder("ord-1013"));
        assertEquals("ord-1013", order.getId());
    }

    @Test public void reorderStoresTheNewTaskOrder() {
        logIn();
        // rs-101's tasks are reversed and sent back; the server's stored order must then match the
        // reversed ids.
        List<Task> tasks = await(VroongTmsSdk.fetchRunSheet("rs-101")).getTasks();
        List<Task> reordered = new ArrayList<>(tasks);
        Collections.reverse(reordered);
        await(VroongTmsSdk.reorderTasks(reordered));
        List<String> expected = new ArrayList<>();
        for (Task task : reordered) expected.add(task.getTaskId());
        assertEquals(expected, server.taskOrder("rs-101"));
    }

    @Test public void completeATaskAndCancelAParcelWithAReason() {
        logIn();
        Map<String, ParcelStatus> resolutions = new HashMap<>();
        resolutions.put("pc-1014-1", new ParcelStatus(DeliveryStatus.COMPLETED));
        await(VroongTmsSdk.completeTask("tk-1014-d", new ResolutionPayload(resolutions)));
        // Resolving parcel pc-1014-1 as completed must move its order to "Completed" on the
        // server.
        assertEquals("Completed", server.order("ord-1014").get("status"));

        // The map is reused, so clearing it makes the second call carry only pc-1015-1.
        resolutions.clear();
        resolutions.put("pc-1015-1", new ParcelStatus(DeliveryStatus.CANCELLED, CancelReason.DELIVERY__ETC, "gate closed"));
        await(VroongTmsSdk.completeTask("tk-1015-d", new ResolutionPayload(resolutions)));
        Map<?, ?> status = (Map<?, ?>) server.parcel("pc-1015-1").get("parcelStatus");
        assertEquals("Cancelled", status.get("type"));
        // CancelReason.DELIVERY__ETC must reach the server as "DeliverEtc", with the free text
        // sent as cancelReason.
        assertEquals("DeliverEtc", status.get("cancelCode"));
        assertEquals("gate closed", status.get("cancelReason"));
    }

    @Test public void batchCompletesSeveralTasks() {
        logIn();
        Map<String, ResolutionPayload> updates = new HashMap<>();
        // Builds tk-1021-p → pc-1021-1 and tk-1022-p → pc-1022-1, moving each pickup's parcel to
        // OUT_FOR_DELIVERY in one batch call.
        for (String order : new String[]{"1021", "1022"}) {
            Map<String, ParcelStatus> resolutions = new HashMap<>();
            resolutions.put("pc-" + order + "-1", new ParcelStatus(DeliveryStatus.OUT_FOR_DELIVERY));
            updates.put("tk-" + order + "-p", new ResolutionPayload(resolutions));
        }
        List<Order> orders = await(VroongTmsSdk.completeTasks(updates));
        // One Order comes back for each task sent.
        assertEquals(2, orders.size());
        assertEquals("OutForDelivery", ((Map<?, ?>) server.parcel("pc-1022-1").get("parcelStatus")).get("type"));
    }

    @Test public void updateTheDriversStatusAndPhone() {
        logIn();
        await(VroongTmsSdk.updateDriver(new UpdateDriverRequestPayload().withStatus(DriverStatus.WORKING)));
        // The two updates each carry one field, so the second must not reset the status set by the
        // first. WORKING is stored on the server as "Active".
        await(VroongTmsSdk.updateDriver(new UpdateDriverRequestPayload().withPhone("01098765432")));
        assertEquals("Active", server.driver().get("status"));
        assertEquals("01098765432", server.driver().get("phone"));
    }

    @Test public void registerThePushToken() {
        logIn();
        // setPushToken returns no ApiCall, so the test waits until the server has received the
        // token.
        VroongTmsSdk.setPushToken("token-1");
        runUntil(() -> server.pushTokens().contains("token-1"));
    }

    @Test public void reportALocation() {
        logIn();
        await(VroongTmsSdk.updateLocation(new LatLng2(37.5, 127.0)));
        // Each recorded location is an array with the latitude first, compared exactly.
        assertEquals(37.5, server.locations().get(0)[0], 0.0);
    }
}
