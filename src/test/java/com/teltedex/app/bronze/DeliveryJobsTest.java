/*
 * Runs each delivery job end to end: it logs in from the launcher and acts through the main,
 * shipment, order and run-sheet info screens, using their views, dialogs and list touch callbacks.
 * It then checks both what the screens show and what the server recorded. The helpers find dialogs
 * by a "com.teltedex.sdk.ui." tag on the screen fragment's child fragment manager, scroll rows
 * into view before reading them, and poll with settle for up to twenty seconds until text or
 * server state appears. Every test starts from mainScreen, so each one logs in afresh.
 */
package com.teltedex.app.bronze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teltedex.app.bronze.component.main.MainActivity;
import com.teltedex.app.bronze.component.map.MapActivity;
import com.teltedex.app.bronze.component.order.OrderActivity;
import com.teltedex.app.bronze.component.shipment.ShipmentActivity;
import com.teltedex.app.bronze.component.shipment_info.ShipmentInfoActivity;
import com.teltedex.sdk.core.model.CancelReason;
import com.teltedex.sdk.ui.bulk_shipment.event.ShipmentProcessView;
import com.teltedex.sdk.ui.bulk_shipment.orderlist.adapter.InprogressOrderListView;
import com.teltedex.sdk.ui.bulk_shipment.orderlist.item.CompletedPage;
import com.teltedex.sdk.ui.common.component.auth.VroongTmsAuthActivity;
import com.teltedex.stubs.server.ApiServer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/** The delivery jobs, each from the launcher through the app's screens against the server stand-in. */
public class DeliveryJobsTest extends AppTestBase {

    /** Job 1: today's run sheets by state, the run-sheet selector, pull to refresh, and a refresh with the server down. */
    @Test public void seeTodaysRunSheets() throws Exception {
        MainActivity main = mainScreen();
        // texts joins each visible TextView with " | " in view order, so this string is the
        // header's texts in order: sheet name, change button, then each tab label followed by its
        // count.
        String shown = awaitText(main, "Morning route | Change | In progress | 3 | Completed | 2");
        // The whole screen text is the assertion message, so a failure shows what was on screen.
        assertTrue(shown, shown.contains("Jung Soyeon") && shown.contains("Choi Hyunwoo | Cancelled") && shown.contains("Park Jiyoung | Completed"));

        // Switching to the other sheet and back checks that the selector reloads the header each
        // time.
        chooseRunSheet(main, "Afternoon route");
        awaitText(main, "Afternoon route | Gangnam Hub | Orders | 3 | Parcels | 4 | Departure at 14:00 | Start shipment");

        chooseRunSheet(main, "Morning route");
        awaitText(main, "Morning route | Change | In progress | 3");

        // Taken before the pull so that the wait below needs exactly one new list fetch, for
        // example 2 before and 3 after.
        int fetches = listFetches();
        pull(main);
        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh_layout);
        // Both conditions are needed: the request has reached the server and the spinner has
        // stopped.
        runUntil(() -> listFetches() == fetches + 1 && !refresh.isRefreshing());

        // Kept so that the restart in finally comes back on the same port.
        int port = server.port();
        server.stop();
        try {
            pull(main);
            // the fetch fails: the no-internet dialog shows over the list, which keeps the cached orders
            runUntil(() -> list(main).getChildFragmentManager().findFragmentByTag("com.teltedex.sdk.ui.ErrorDialog") != null);
            DialogFragment error = dialog(main, "ErrorDialog");
            assertTrue(texts(error.getDialog().getWindow().getDecorView()).contains("No internet connection"));
            // The spinner must stop even though the fetch failed.
            assertFalse(refresh.isRefreshing());
            awaitText(main, "Morning route | Change | In progress | 3");
        } finally {
            // Reassigns the shared server field, so later steps and tests use the new instance.
            server = ApiServer.start(port);
        }
    }

    /** Job 2: start shipment from the preparing run sheet: load each parcel, cancel one with a reason, submit. */
    @Test public void startShipment() throws Exception {
        MainActivity main = mainScreen();
        ShipmentActivity shipment = openShipment(main);
        click(shipment, R.id.btn_apply); // no new order: on to loading
        Fragment screen = list(shipment);
        // The loading step's order list is found by its view class first, then by id inside it.
        RecyclerView orders = find(screen.getView(), ShipmentProcessView.class).findViewById(R.id.list);
        View first = row(orders, 0);
        assertTrue(texts(first).contains("Lim Jaehyun | tk-1021-d"));
        RecyclerView parcels = first.findViewById(R.id.parcel_list);
        // End shipment stays disabled until every parcel has a result.
        assertFalse(shipment.findViewById(R.id.btn_end_shipment).isEnabled());
        click(row(parcels, 0), R.id.btn_complete);
        // Cancelling a parcel opens the reason dialog on the screen fragment.
        click(row(parcels, 1), R.id.btn_cancel);
        DialogFragment reasons = dialog(screen, "TAG_CANCEL_CODE_DIALOG");
        // This reason reaches the server as the cancel code PickupSenderInaccurateSize, which is
        // checked below.
        tap(reasons.getView().findViewById(R.id.list), "Wrong size");
        // The remaining two orders are loaded whole with their ship-all buttons.
        click(row(orders, 1), R.id.btn_order_ship_all);
        assertFalse(shipment.findViewById(R.id.btn_end_shipment).isEnabled()); // not every parcel has its input yet
        click(row(orders, 2), R.id.btn_order_ship_all);
        assertTrue(shipment.findViewById(R.id.btn_end_shipment).isEnabled());
        click(shipment, R.id.btn_end_shipment);
        View confirm = dialog(screen, "TAG_SHIPMENT_CONFIRM_DIALOG").getDialog().getWindow().getDecorView();
        // The sheet has 3 orders and 4 parcels; with one parcel cancelled, 3 of 4 parcels go out.
        assertTrue(texts(confirm).contains("Orders | 3 | / 3 | Parcels | 3 | / 4 | 1 cancelled"));
        click(confirm, R.id.btn_positive);
        // Confirming submits the shipment and finishes the shipment screen.
        runUntil(shipment::isFinishing);

        assertEquals("OutForDelivery", status(server.parcel("pc-1021-1")));
        assertEquals("Cancelled", status(server.parcel("pc-1021-2")));
        assertEquals("PickupSenderInaccurateSize", statusOf(server.parcel("pc-1021-2")).get("cancelCode"));
        // Each order has a pickup task "tk-<n>-p" that must be Completed, and an order "ord-<n>"
        // that must be OutForDelivery.
        for (String order : new String[] {"1021", "1022", "1023"}) {
            assertEquals("Completed", server.task("tk-" + order + "-p").get("taskStatus"));
            assertEquals("OutForDelivery", server.order("ord-" + order).get("status"));
        }
        // Back on the main screen the afternoon sheet is now in progress, with nothing completed
        // yet.
        String shown = awaitText(main, "Afternoon route | Change | In progress | 3 | Completed | 0");
        assertTrue(shown, shown.contains("The run sheet was shipped."));
    }

    /** Job 2 after a new order: the orders load in the order the driver set, which the server keeps. */
    @Test public void loadInTheNewOrder() throws Exception {
        MainActivity main = mainScreen();
        ShipmentActivity shipment = openShipment(main);
        RecyclerView reorder = shipment.findViewById(R.id.list);
        // Calls the drag callback's onMove directly, moving row 0 to 2: [1021, 1022, 1023] becomes
        // [1022, 1023, 1021].
        touchCallback(reorder).onMove(reorder, reorder.findViewHolderForAdapterPosition(0), reorder.findViewHolderForAdapterPosition(2));
        settle();
        click(shipment, R.id.btn_apply);
        // Waits until the server's task order for rs-102 also places tk-1021-d after tk-1023-d.
        runUntil(() -> server.taskOrder("rs-102").indexOf("tk-1021-d") > server.taskOrder("rs-102").indexOf("tk-1023-d"));
        RecyclerView orders = find(list(shipment).getView(), ShipmentProcessView.class).findViewById(R.id.list);
        assertTrue(texts(row(orders, 0)).contains("tk-1022-d"));
        assertTrue(texts(row(orders, 2)).contains("Lim Jaehyun | tk-1021-d"));
    }

    /** Job 3: an order opened from the list, with its client, address, parcels, status colours and the map button. */
    @Test public void orderDetail() throws Exception {
        MainActivity main = mainScreen();
        OrderActivity order = openOrder(main, InprogressOrderListView.class, "Jung Soyeon");
        awaitText(order, "OUT FOR DELIVERY | EXT-1013 | Jung Soyeon | 20 Dosan-daero 45-gil, Gangnam-gu | House 2, 06022");
        // Colours are compared as resolved ints, so this checks the processing colour itself, not
        // a resource id.
        assertEquals(ContextCompat.getColor(order, R.color.vt__order__order_number__processing),
                ((TextView) order.findViewById(R.id.order_number)).getCurrentTextColor());
        RecyclerView parcels = order.findViewById(R.id.order_parcel_list);
        assertEquals(2, parcels.getAdapter().getItemCount());
        assertTrue(texts(row(parcels, 0)).contains("PN101301 | Large package"));
        // The second parcel carries its cancelled state and reason on the order screen.
        assertTrue(texts(row(parcels, 1)).contains("PN101302 | Package | 2.0 | Frozen | Cancelled | Parcel damaged"));
        assertEquals(View.VISIBLE, order.findViewById(R.id.btn_map).getVisibility());

        // a completed order: its own colour, and no map button
        OrderActivity done = openOrder(main, CompletedPage.class, "Park Jiyoung");
        awaitText(done, "COMPLETED | EXT-1011 | Park Jiyoung");
        assertEquals(ContextCompat.getColor(done, R.color.vt__order__order_number__completed),
                ((TextView) done.findViewById(R.id.order_number)).getCurrentTextColor());
        // Must be exactly INVISIBLE; GONE would fail this check.
        assertEquals(View.INVISIBLE, done.findViewById(R.id.btn_map).getVisibility());
    }

    /** Taps the client's order on the given page of the main list, and follows to the order screen. */
    private OrderActivity openOrder(MainActivity main, Class<? extends View> page, String client) {
        // The page class picks which tab's list to search.
        RecyclerView orders = find(main.getWindow().getDecorView(), page).findViewById(R.id.list);
        // Taps the row's click_content view, not the row itself.
        tap(orders, client, R.id.click_content);
        return follow(nextStarted(), OrderActivity.class);
    }

    /** Job 4: complete a delivery without proof of delivery: swipe, confirm; completed on screen and server, SMS offered. */
    @Test public void completeDelivery() throws Exception {
        MainActivity main = mainScreen();
        // START on the in-progress list opens the complete confirmation; END opens the cancel
        // dialog.
        swipe(main, "Kang Daeho", ItemTouchHelper.START);
        AlertDialog confirm = (AlertDialog) dialog(main, "COMPLETE_CONFIRM_DIALOG").getDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Mark this order as delivered?"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the delivery task because the server update arrives after the click.
        runUntil(() -> "Completed".equals(server.task("tk-1014-d").get("taskStatus")));
        assertEquals("Completed", status(server.parcel("pc-1014-1")));
        assertEquals("Completed", server.order("ord-1014").get("status"));
        // One order moves from in progress to completed: the counts go from 3 and 2 to 2 and 3.
        awaitText(main, "In progress | 2 | Completed | 3");
        awaitText(main, "Order completed.");
        RecyclerView done = find(main.getWindow().getDecorView(), CompletedPage.class).findViewById(R.id.list);
        // holderWith scrolls the completed list until the client's row is bound.
        assertTrue(texts(holderWith(done, "Kang Daeho").itemView).contains("Kang Daeho | Completed | EXT-1014"));
        // The SMS suggestion shows after the completion returns, so this waits before dialog()
        // asserts.
        runUntil(() -> list(main).getChildFragmentManager().findFragmentByTag("com.teltedex.sdk.ui.SMS_SUGGESTION_DIALOG") != null);
        AlertDialog sms = (AlertDialog) dialog(main, "SMS_SUGGESTION_DIALOG").getDialog();
        assertTrue(texts(sms.getWindow().getDecorView()).contains("Send a text?"));
    }

    /** Job 4 from the order screen: tick the parcel delivered, submit, confirm; the SMS suggestion follows. */
    @Test public void completeDeliveryFromOrderScreen() throws Exception {
        MainActivity main = mainScreen();
        OrderActivity order = openOrder(main, InprogressOrderListView.class, "Kang Daeho");
        awaitText(order, "EXT-1014 | Kang Daeho");
        // Submit is disabled until a parcel on the order has a result.
        assertFalse(order.findViewById(R.id.btn_order_submit).isEnabled());
        click(row(order.findViewById(R.id.order_parcel_list), 0), R.id.btn_complete);
        click(order, R.id.btn_order_submit);
        AlertDialog confirm = (AlertDialog) dialog(order, "TAG_COMPLETE_CONFIRM_DIALOG").getDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> "Completed".equals(server.order("ord-1014").get("status")));
        awaitText(order, "COMPLETED | EXT-1014 | Kang Daeho");
        // The order screen also hosts its fragment in fragment_container, so list() and dialog()
        // work here too.
        runUntil(() -> list(order).getChildFragmentManager().findFragmentByTag("com.teltedex.sdk.ui.SMS_SUGGESTION_DIALOG") != null);
        AlertDialog sms = (AlertDialog) dialog(order, "SMS_SUGGESTION_DIALOG").getDialog();
        assertTrue(texts(sms.getWindow().getDecorView()).contains("Send a text?"));
    }

    /** Job 5: cancel with a reason: the delivery codes, "other" needs its memo, then cancelled on screen and server. */
    @Test public void cancelWithReason() throws Exception {
        MainActivity main = mainScreen();
        swipe(main, "Yoon Seojin", ItemTouchHelper.END);
        DialogFragment cancel = dialog(main, "CANCEL_ORDER_DIALOG");
        View form = cancel.getView();
        RecyclerView reasons = form.findViewById(R.id.list);
        // One row for each delivery cancel reason, with Other as the last.
        assertEquals(CancelReason.deliveryReasons.length, reasons.getAdapter().getItemCount());
        View other = row(reasons, CancelReason.deliveryReasons.length - 1);
        assertTrue(texts(other).contains("Other"));
        other.performClick();
        settle();
        // Choosing Other switches to the memo form, and its submit stays disabled while the memo
        // is empty.
        assertEquals(View.VISIBLE, form.findViewById(R.id.etc_form).getVisibility());
        assertFalse(form.findViewById(R.id.btn_submit).isEnabled());
        click(form, R.id.btn_submit); // an empty memo is refused
        assertTrue(cancel.isAdded());
        cancel.getDialog().onBackPressed(); // back leaves the memo form for the list
        assertEquals(View.VISIBLE, reasons.getVisibility());
        // The row is fetched again through row(), which scrolls it back into view after the list
        // reappears.
        row(reasons, CancelReason.deliveryReasons.length - 1).performClick();
        settle();
        ((EditText) form.findViewById(R.id.cancel_reason)).setText("Moved away");
        assertTrue(form.findViewById(R.id.btn_submit).isEnabled());
        click(form, R.id.btn_submit);
        runUntil(() -> "Cancelled".equals(server.order("ord-1015").get("status")));

        assertEquals("DeliverEtc", statusOf(server.parcel("pc-1015-1")).get("cancelCode"));
        assertEquals("Moved away", statusOf(server.parcel("pc-1015-1")).get("cancelReason"));
        assertEquals("Cancelled", server.task("tk-1015-d").get("taskStatus"));
        assertEquals("Cancelled", server.order("ord-1015").get("status"));
        awaitText(main, "In progress | 2 | Completed | 3");
        awaitText(main, "Order cancelled.");
        RecyclerView done = find(main.getWindow().getDecorView(), CompletedPage.class).findViewById(R.id.list);
        assertTrue(texts(holderWith(done, "Yoon Seojin").itemView).contains("Yoon Seojin | Cancelled | EXT-1015"));
    }

    /** Job 6: the call button of the order screen starts the call intent with the client's number. */
    @Test public void callRecipient() throws Exception {
        MainActivity main = mainScreen();
        OrderActivity order = openOrder(main, InprogressOrderListView.class, "Jung Soyeon");
        awaitText(order, "EXT-1013 | Jung Soyeon");
        click(order, R.id.btn_call);
        // The call is recorded as a started activity, so it is read the same way as screen starts.
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The expected number comes from the client map of the server's delivery task.
        assertEquals("tel:" + ((Map<?, ?>) server.task("tk-1013-d").get("client")).get("phone"), call.getData().toString());
        // Checks that the manifest requests CALL_PHONE, separately from the runtime grant set up
        // for the test.
        String[] asked = order.getPackageManager().getPackageInfo(order.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.CALL_PHONE));
    }

    /** Job 7: run-sheet info from the list: each order with its result, the address toggle, the map for an order. */
    @Test public void runSheetInfo() throws Exception {
        MainActivity main = mainScreen();
        // The right toolbar button opens run-sheet info.
        click(main, R.id.btn_right);
        ShipmentInfoActivity info = follow(nextStarted(), ShipmentInfoActivity.class);
        awaitText(info, "Orders | 5 | / 5");
        RecyclerView orders = info.findViewById(R.id.list);
        // One warehouse header row plus the five orders.
        assertEquals(1 + 5, orders.getAdapter().getItemCount());
        assertTrue(texts(row(orders, 0)).contains("Warehouse | Gangnam Hub | Shipped at"));
        String[] shown = {
            "1 | Park Jiyoung | EXT-1011 | 2 parcels | Show address | PN101101 | Package | 1.2 | Shipped | PN101102",
            "2 | Choi Hyunwoo | EXT-1012", "3 | Jung Soyeon | EXT-1013",
            "4 | Kang Daeho | EXT-1014", "5 | Yoon Seojin | EXT-1015"};
        // Rows are offset by one for the header.
        for (int i = 0; i < shown.length; i++) assertTrue(texts(row(orders, i + 1)).contains(shown[i]));
        // Row 3 is the third order, the one with the cancelled parcel seen on its order screen.
        assertTrue(texts(row(orders, 3)).contains("PN101302 | Package | 2.0 | Frozen | Cancelled | Parcel damaged"));

        tap(orders, "Jung Soyeon", R.id.btn_address_toggle);
        // After the toggle the full address shows in the row, joined with commas.
        String order = texts(row(orders, 3));
        assertTrue(order, order.contains("2 parcels | 20 Dosan-daero 45-gil, Gangnam-gu, House 2, 06022 | PN101301"));
        tap(orders, "Jung Soyeon", R.id.btn_map);
        Intent map = nextStarted();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The map gets the run sheet and the order as extras.
        assertEquals("rs-101", map.getStringExtra("run_sheet_id"));
        assertEquals("ord-1013", map.getStringExtra("order_id"));
    }

    /** Declining the complete or cancel dialog leaves the order under way, on screen and on the server. */
    @Test public void declinedConfirmationsLeaveTheOrder() throws Exception {
        MainActivity main = mainScreen();
        swipe(main, "Kang Daeho", ItemTouchHelper.START);
        AlertDialog confirm = (AlertDialog) dialog(main, "COMPLETE_CONFIRM_DIALOG").getDialog();
        // The negative button declines the completion.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        swipe(main, "Kang Daeho", ItemTouchHelper.END);
        // cancel() dismisses the reason dialog without choosing a reason.
        dialog(main, "CANCEL_ORDER_DIALOG").getDialog().cancel();
        settle();

        assertEquals("OutForDelivery", server.task("tk-1014-d").get("taskStatus"));
        // No request reached any task endpoint, so nothing was completed or cancelled.
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("/m/tasks")));
        // The counts stay at 3 in progress and 2 completed.
        awaitText(main, "In progress | 3 | Completed | 2");
    }

    private MainActivity mainScreen() {
        // Every test logs in afresh; the first sheet's name confirms the main screen has loaded.
        MainActivity main = logInFrom(launchUntil(VroongTmsAuthActivity.class));
        awaitText(main, "Morning route");
        return main;
    }

    /**
     * The parcel's status is a nested map under parcelStatus, and its "type" key is the state.
     */
    private static String status(Map<String, Object> parcel) {
        return (String) statusOf(parcel).get("type");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> statusOf(Map<String, Object> parcel) {
        return (Map<String, Object>) parcel.get("parcelStatus");
    }

    /**
     * Unlike the base class's click, this one looks the id up inside any view, such as a row or a
     * dialog.
     */
    private static void click(View view, int id) {
        view.findViewById(id).performClick();
        settle();
    }

    /** The list's row at the position, scrolled into view as a user would. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // After the scroll the holder is bound only once layout runs, so this waits until it
        // exists.
        runUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search that includes the root; it returns the first match, or null if none.
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void chooseRunSheet(MainActivity main, String name) {
        click(main, R.id.btn_change_runsheet);
        // Waits for the sheet name to show in the selector list, then taps it.
        tap(((RecyclerView) dialog(main, "RUNSHEET_SELECT_DIALOG").getView().findViewById(R.id.list)), name);
    }

    /** Swipes the client's row of the in-progress list: the call a finished swipe makes on the list's touch callback. */
    private static void swipe(MainActivity main, String client, int direction) throws Exception {
        RecyclerView orders = find(main.getWindow().getDecorView(), InprogressOrderListView.class).findViewById(R.id.list);
        // Calls onSwiped directly, as a completed gesture would, skipping the swipe distance
        // checks.
        touchCallback(orders).onSwiped(holderWith(orders, client), direction);
        settle();
    }

    /** Starts the shipment of the afternoon run sheet, which is still being prepared; its first step is the order. */
    private ShipmentActivity openShipment(MainActivity main) {
        chooseRunSheet(main, "Afternoon route");
        awaitText(main, "Afternoon route | Gangnam Hub | Orders | 3 | Parcels | 4");
        click(main, R.id.btn_start_shipment);
        ShipmentActivity shipment = follow(nextStarted(), ShipmentActivity.class);
        // Waits for "Next", which shows once the order step is up.
        awaitText(shipment, "Next");
        return shipment;
    }

    private static Fragment list(FragmentActivity screen) {
        // Each screen hosts its content fragment in fragment_container, and dialogs hang off that
        // fragment.
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** A dialog the screen's fragment shows, by the tag the code gives it. */
    private static DialogFragment dialog(FragmentActivity screen, String tag) {
        return dialog(list(screen), tag);
    }

    private static DialogFragment dialog(Fragment screen, String tag) {
        // The code's dialog tags are looked up with this prefix added to the short name.
        Fragment shown = screen.getChildFragmentManager().findFragmentByTag("com.teltedex.sdk.ui." + tag);
        assertNotNull(tag + " not shown", shown);
        return (DialogFragment) shown;
    }

    /** Taps the row of the list that shows the text. */
    private static void tap(RecyclerView list, String text) {
        tap(list, text, 0);
    }

    /** Taps the row that shows the text, on the row's view with the given id (0: the row itself). */
    private static void tap(RecyclerView list, String text, int id) {
        // First waits up to twenty seconds for the text to show anywhere in the list.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !texts(list).contains(text)) settle();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only bound rows are checked; unlike holderWith this does not scroll, so off-screen
            // rows are skipped.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && texts(row.itemView).contains(text)) {
                (id == 0 ? row.itemView : row.itemView.findViewById(id)).performClick();
                settle();
                return;
            }
        }
        // The list's text goes into the error message.
        throw new AssertionError("no row shows " + text + ":" + texts(list));
    }

    /** Pull to refresh: the call the swipe gesture makes on the layout's listener. */
    private static void pull(FragmentActivity screen) throws Exception {
        SwipeRefreshLayout layout = screen.findViewById(R.id.refresh_layout);
        // The listener is private to SwipeRefreshLayout and is read by reflection, so onRefresh
        // runs without a gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        settle();
    }

    /** Waits until the screen shows the text (background calls may still be on their way); returns what it shows. */
    private static String awaitText(Activity screen, String text) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !texts(screen.getWindow().getDecorView()).contains(text)) settle();
        String shown = log(screen);
        assertTrue(text + " not in" + shown, shown.contains(text));
        return shown;
    }

    private static int listFetches() {
        // Counts only run-sheet list fetches, which are the requests that carry a query string.
        return (int) server.requests().stream().filter(r -> r.startsWith("GET /m/run_sheets?")).count();
    }

}
