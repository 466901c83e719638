/*
 * Drives the delivery app end to end under Robolectric against the base class's test server,
 * covering three flows: completing an order with a proof of delivery, reordering a run sheet's
 * deliveries, and opening the route map. Each test logs in to reach the main screen, acts through
 * real views and ItemTouchHelper callbacks, then checks both what the server recorded and what the
 * screens show. Activities are opened from the intents their callers start, and results are handed
 * back by hand through shadows, since Robolectric does not pass results between activities on its
 * own. Most helpers settle after acting so queued work runs before the next check.
 */
package com.teltedex.app.bronze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.teltedex.app.bronze.component.main.MainActivity;
import com.teltedex.app.bronze.component.map.MapActivity;
import com.teltedex.app.bronze.component.order.OrderActivity;
import com.teltedex.app.bronze.component.pod.CameraFragment;
import com.teltedex.app.bronze.component.pod.PodActivity;
import com.teltedex.app.bronze.component.reorder.ReorderActivity;
import com.teltedex.app.bronze.component.shipment.ShipmentActivity;
import com.teltedex.app.bronze.component.shipment_info.ShipmentInfoActivity;
import com.teltedex.sdk.core.VroongTmsSdk;
import com.teltedex.sdk.core.model.RunSheet;
import com.teltedex.sdk.core.model.Task;
import com.teltedex.sdk.ui.bulk_shipment.orderlist.adapter.InprogressHeaderViewHolder;
import com.teltedex.sdk.ui.bulk_shipment.route.MapState;
import com.teltedex.sdk.ui.bulk_shipment.route.NodeEdge;
import com.teltedex.sdk.ui.bulk_shipment.route.RouteNode;
import com.teltedex.sdk.ui.bulk_shipment.route.RouteNode.CompletedNode;
import com.teltedex.sdk.ui.bulk_shipment.route.RouteNode.IndexedOrderNode;
import com.teltedex.sdk.ui.bulk_shipment.route.RouteNode.OrderNode;
import com.teltedex.sdk.ui.bulk_shipment.route.RouteNode.PassNode;
import com.teltedex.sdk.ui.bulk_shipment.route.RouteNode.WarehouseNode;
import com.teltedex.sdk.ui.bulk_shipment.event.ShipmentProcessView;
import com.teltedex.sdk.ui.bulk_shipment.route.SegmentStatus;
import com.teltedex.sdk.ui.common.component.auth.VroongTmsAuthActivity;
import com.teltedex.sdk.ui.common.component.mvi.MviFragment;
import com.teltedex.sdk.ui.common.component.state.GlobalState;
import com.teltedex.sdk.ui.common.component.state.StateStore;
import com.teltedex.sdk.ui.common.component.pod.PodFragment;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Jobs from the launcher: proof of delivery, reordering deliveries, the route map. */
public class PodReorderMapTest extends AppTestBase {

    // ---- 1. complete with proof of delivery ----

    @Test public void completeWithSignatureAndOtherRecipient() {
        // Turning on the company's signature option makes the proof screen ask for a signature;
        // each test in this section sets it before the proof screen opens.
        server.setCompanyMeta("usePodSignature", true);
        MainActivity main = mainScreen();
        Intent podIntent = swipeComplete(main, "Kang Daeho");
        PodActivity pod = (PodActivity) open(podIntent);
        Fragment camera = pod.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The camera fragment must be the one in the container, since sign, dialog and submit all
        // search its view and its child fragments.
        assertTrue(camera instanceof CameraFragment);

        sign(camera);

        clickIn(camera.getView(), R.id.btn_alternative_receiver);   // another recipient
        // The dialog is found by class simple name among the camera fragment's children, so it has
        // to be shown as a child of that fragment.
        DialogFragment recipient = dialog(camera, "AlternativeRecipientDialog");
        // Each form row wraps its own input, so field goes through the row's id to reach the inner
        // text field.
        field(recipient, R.id.name_field).setText("Lee Minji");
        field(recipient, R.id.phone_field).setText("01098765432");
        field(recipient, R.id.address_field).setText("Guard office, gate 2");
        clickIn(recipient.getView(), R.id.btn_positive);
        // The screen's logged text doubles as the failure message, so a miss shows what was on
        // screen.
        assertTrue(log(pod), log(pod).contains("Lee Minji"));

        submit(camera);
        // Submitting is asynchronous, so the test polls the server until the task carries a proof
        // before reading it.
        runUntil(() -> server.task("tk-1014-d").get("pod") != null);
        Map<?, ?> proof = (Map<?, ?>) server.task("tk-1014-d").get("pod");
        byte[] jpeg = Base64.decode((String) proof.get("signature"), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The signature arrives as a Base64 JPEG and must decode to exactly 1000 by 600 pixels,
        // whatever size the pad had on the test screen.
        assertEquals(1000, sent.getWidth());
        assertEquals(600, sent.getHeight());
        assertEquals("Lee Minji", proof.get("alternativeRecipientName"));
        // Non-digits are stripped so a phone stored with separators still compares equal to the
        // digits typed.
        assertEquals("01098765432", String.valueOf(proof.get("alternativeRecipientPhone")).replaceAll("\\D", ""));
        assertEquals("Guard office, gate 2", proof.get("alternativeRecipientAddress"));
        assertEquals("Completed", server.order("ord-1014").get("status"));

        // The completion is followed by an SMS suggestion, and the screen finishes only after it
        // is declined.
        declineSmsSuggestion(camera);
        ShadowActivity shadowPod = Shadows.shadowOf(pod);
        assertTrue(pod.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowPod.getResultCode());
        // The result is handed to the main screen by hand; once it settles, the header's counts
        // are checked against the expected totals.
        Shadows.shadowOf(main).receiveResult(podIntent, shadowPod.getResultCode(), shadowPod.getResultIntent());
        settle();
        String shown = log(main);
        assertTrue(shown, shown.contains("In progress | 2 | Completed | 3"));
    }

    @Test public void photoBecomesTheSignatureAndCancelReturnsTheOrder() throws Exception {
        server.setCompanyMeta("usePodSignature", true);
        // Camera and storage permissions are granted up front, as the capture path needs them.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An activity answering ACTION_IMAGE_CAPTURE in the default category is registered with
        // the package manager, so the capture intent resolves to a handler.
        ComponentName cameraApp = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cameraApp);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cameraApp, capture);
        MainActivity main = mainScreen();

        // cancelling the screen hands the order id back to the list
        Intent podIntent = swipeComplete(main, "Jung Soyeon");
        PodActivity pod = (PodActivity) open(podIntent);
        pod.findViewById(R.id.btn_back).performClick();
        // The cancel result carries the order id under the fragment's extra. Feeding it back to
        // the list lets the same order be swiped again below.
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(pod).getResultCode());
        assertEquals("ord-1013", Shadows.shadowOf(pod).getResultIntent().getStringExtra(PodFragment.orderIdExtra));
        Shadows.shadowOf(main).receiveResult(podIntent, Activity.RESULT_CANCELED, Shadows.shadowOf(pod).getResultIntent());

        // a photo, cropped, stands as the signature
        podIntent = swipeComplete(main, "Jung Soyeon");
        pod = (PodActivity) open(podIntent);
        Fragment camera = pod.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        clickIn(camera.getView(), R.id.btn_camera);
        Intent shot = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The app chooses where the photo goes, and the test writes its JPEG to that URI, so the
        // capture result intent can be null.
        Uri photo = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap taken = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);     // 4:3, red top and green bottom rows
        taken.eraseColor(Color.WHITE);
        // Each band is 1280 by 96 pixels, a tenth of the 960 rows. Red fills rows 0 to 95 and
        // green rows 864 to 959, with white between, so the top and bottom edges can still be told
        // apart after scaling.
        int[] band = new int[1280 * 96];
        Arrays.fill(band, Color.RED);
        taken.setPixels(band, 0, 1280, 0, 0, 1280, 96);
        Arrays.fill(band, Color.GREEN);
        taken.setPixels(band, 0, 1280, 0, 864, 1280, 96);
        try (OutputStream out = pod.getContentResolver().openOutputStream(photo)) {
            taken.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        Shadows.shadowOf(pod).receiveResult(shot, Activity.RESULT_OK, null);
        settle();
        Intent crop = nextStarted();
        // The cropper runs as a real activity built from the crop intent. Its result code and
        // intent are forwarded to the proof screen as if it had returned.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        Shadows.shadowOf(pod).receiveResult(crop, Shadows.shadowOf(cropper).getResultCode(), Shadows.shadowOf(cropper).getResultIntent());
        settle();
        // Once a picture stands as the signature, the sign hint is no longer shown.
        assertTrue(log(pod), !log(pod).contains("Tap to sign"));

        submit(camera);
        runUntil(() -> server.task("tk-1013-d").get("pod") != null);
        byte[] jpeg = Base64.decode((String) ((Map<?, ?>) server.task("tk-1013-d").get("pod")).get("signature"), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);   // the whole photo fits the 1000x600 image
        // Fitting 1280 by 960 into 600 rows scales by 0.625, which gives a centred 800 by 600
        // picture in which each band spans 60 rows. Row 10 then falls in red and row 590 in green,
        // and x 500 lies inside the 800-wide picture. The 200 and 80 limits allow for JPEG colour
        // drift.
        assertTrue(Integer.toHexString(sent.getPixel(500, 10)), Color.red(sent.getPixel(500, 10)) > 200 && Color.green(sent.getPixel(500, 10)) < 80);
        assertTrue(Integer.toHexString(sent.getPixel(500, 590)), Color.green(sent.getPixel(500, 590)) > 200 && Color.red(sent.getPixel(500, 590)) < 80);
        // Besides the task's proof, the parcel's own status must also become completed.
        assertEquals("Completed", ((Map<?, ?>) server.parcel("pc-1013-1").get("parcelStatus")).get("type"));
    }

    @Test public void aSubmitThatCannotReachTheServerOffersRetry() {
        server.setCompanyMeta("usePodSignature", true);
        PodActivity pod = (PodActivity) open(swipeComplete(mainScreen(), "Yoon Seojin"));
        Fragment camera = pod.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        sign(camera);
        // Port 1 on the loopback address refuses the connection, so the submit fails before any
        // reply arrives.
        VroongTmsSdk.setServerUrl("http://127.0.0.1:1");             // the connection drops
        submit(camera);
        // The retry dialog may be attached to the camera fragment or to the activity, so
        // retryDialog searches both.
        runUntil(() -> retryDialog(pod, camera) != null);
        assertTrue(!pod.isFinishing());
        // Nothing reached the server, so the task still has no proof and the screen stays open.
        assertEquals(null, server.task("tk-1015-d").get("pod"));

        VroongTmsSdk.setServerUrl(server.baseUrl());                  // back: retry
        ((AlertDialog) retryDialog(pod, camera).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> server.task("tk-1015-d").get("pod") != null);
        assertEquals("Completed", server.order("ord-1015").get("status"));
    }

    /**
     * Looks up the network error dialog by its tag, first among the camera fragment's children and
     * then in the activity's manager. It returns null when neither holds the dialog, which the
     * polling above treats as not shown yet.
     */
    private static DialogFragment retryDialog(PodActivity pod, Fragment camera) {
        String tag = "com.teltedex.sdk.ui.NetworkExceptionDialog";
        Fragment shown = camera.getChildFragmentManager().findFragmentByTag(tag);
        return (DialogFragment) (shown != null ? shown : pod.getSupportFragmentManager().findFragmentByTag(tag));
    }

    // ---- 2. reorder deliveries ----

    @Test public void reorderDeliveries() {
        MainActivity main = mainScreen();
        ReorderActivity reorder = reorderScreen(main);
        move(reorder, 0, 2);                                          // drag the first order to the end
        clickIn(reorder.getWindow().getDecorView(), R.id.btn_apply);
        // Applying is asynchronous, so the test waits until the server's order puts the moved
        // delivery after the last one.
        runUntil(() -> server.taskOrder("rs-101").indexOf("tk-1013-d") > server.taskOrder("rs-101").indexOf("tk-1015-d"));
        // Only delivery ids are compared. Dragging row 0 onto row 2 turns 1013, 1014, 1015 into
        // 1014, 1015, 1013, while the two deliveries ahead of them keep their places.
        assertEquals(List.of("tk-1011-d", "tk-1012-d", "tk-1014-d", "tk-1015-d", "tk-1013-d"),
                deliveries(server.taskOrder("rs-101")));
        settle();
        assertTrue(reorder.isFinishing());
        // The local cache must hold the same order, in positions 2 to 4 of its deliveries.
        assertEquals(List.of("tk-1014-d", "tk-1015-d", "tk-1013-d"), deliveries(cachedTaskIds("rs-101")).subList(2, 5));
        RecyclerView shown = inprogressList(main);
        // The main list rebinds from the new order, so the row that was second now sits above the
        // moved one.
        assertTrue(holderWith(shown, "Yoon Seojin").getAdapterPosition() < holderWith(shown, "Jung Soyeon").getAdapterPosition());
    }

    @Test public void resetUndoesTheMoveAndNothingIsSaved() {
        ReorderActivity reorder = reorderScreen(mainScreen());
        // The server order is captured before any change so it can be compared at the end.
        List<String> before = server.taskOrder("rs-101");
        View screen = reorder.getWindow().getDecorView();
        move(reorder, 0, 2);
        // A move makes the reset button visible. After the reset is confirmed it is hidden again,
        // showing the list is back to its starting order.
        assertTrue(screen.findViewById(R.id.btn_reset).isShown());
        clickIn(screen, R.id.btn_reset);
        Fragment page = reorder.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The confirmation is a child of the page fragment in the container and is found by its
        // tag.
        DialogFragment confirm = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("TAG_RESET_CONFIRM_DIALOG");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(!screen.findViewById(R.id.btn_reset).isShown());
        clickIn(screen, R.id.btn_apply);                              // nothing changed: the screen just closes
        assertTrue(reorder.isFinishing());
        assertEquals(before, server.taskOrder("rs-101"));
        // The request log is the failure message, and the check is that no recorded request
        // matches the run-sheet write pattern.
        assertTrue(server.requests().toString(), server.requests().stream().noneMatch(r -> r.matches("(PUT|POST|PATCH) /m/run_sheets")));
    }

    // ---- 3. map / route ----

    @Test public void mapFromAnOrderAndFromRunSheetInfo() {
        MainActivity main = mainScreen();
        RecyclerView list = inprogressList(main);
        // Tapping a row's content opens the order screen, and its map button opens the route for
        // that order.
        clickIn(holderWith(list, "Kang Daeho").itemView, R.id.click_content);
        OrderActivity order = (OrderActivity) open(nextStarted());
        clickIn(order.getWindow().getDecorView(), R.id.btn_map);
        // From the order screen, the route runs from the last completed stop, past one open stop,
        // to the chosen order.
        assertRoute(route((MapActivity) open(nextStarted())), "ord-1014", CompletedNode.class, PassNode.class, OrderNode.class);

        // The right-hand button opens the run-sheet info screen, whose first list holds the order
        // rows.
        clickIn(main.getWindow().getDecorView(), R.id.btn_right);
        ShipmentInfoActivity info = (ShipmentInfoActivity) open(nextStarted());
        RecyclerView rows = views(info.getWindow().getDecorView(), RecyclerView.class).get(0);
        RecyclerView.ViewHolder row = holderWith(rows, "Yoon Seojin");
        // The address toggle is tapped first, and the row is found again before tapping map, since
        // the list may rebind it.
        clickIn(row.itemView, R.id.btn_address_toggle);
        clickIn(holderWith(rows, "Yoon Seojin").itemView, R.id.btn_map);
        // An order further down the run adds one more pass stop before it.
        assertRoute(route((MapActivity) open(nextStarted())), "ord-1015",
                CompletedNode.class, PassNode.class, PassNode.class, OrderNode.class);
    }

    @Test public void withoutAnOrderTheMapShowsEveryOpenStopUnselected() {
        MainActivity main = mainScreen();
        // Position 0 of the in-progress list is its header, and its map button opens the map with
        // no order chosen.
        clickIn(inprogressList(main).findViewHolderForAdapterPosition(0).itemView, R.id.btn_map);   // in-progress header
        List<RouteNode> nodes = route((MapActivity) open(nextStarted())).getNodes();
        List<String> stops = new ArrayList<>();
        for (RouteNode node : nodes) {
            // Every node must be an indexed order node; any other type makes the cast fail the
            // test.
            IndexedOrderNode stop = (IndexedOrderNode) node;
            assertTrue(!stop.getLast());
            stops.add(stop.getIndex() + ":" + stop.getIndexedOrders().get(0).getOrderId());
        }
        assertEquals(List.of("0:ord-1013", "1:ord-1014", "2:ord-1015"), stops);
        // Stops are joined in order: the first node's line ends at the second node, and the last
        // node has no line.
        assertEquals(nodes.get(1).getLatLng(), nodes.get(0).getLines().get(0).getLocation());
        assertTrue(nodes.get(2).getLines().isEmpty());
    }

    @Test public void aRunSheetNotYetDeliveredStartsAtTheWarehouse() {
        MainActivity main = mainScreen();
        clickIn(main.getWindow().getDecorView(), R.id.btn_change_runsheet);
        // The run-sheet selector is a child dialog of the fragment in the main container and is
        // found by its tag.
        DialogFragment selector = (DialogFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getChildFragmentManager().findFragmentByTag("com.teltedex.sdk.ui.RUNSHEET_SELECT_DIALOG");
        // Picking the other run sheet switches the main screen to it before the shipment starts.
        holderWith((RecyclerView) selector.getView().findViewById(R.id.list), "Afternoon route").itemView.performClick();
        settle();
        clickIn(main.getWindow().getDecorView(), R.id.btn_start_shipment);
        ShipmentActivity shipment = (ShipmentActivity) open(nextStarted());
        clickIn(shipment.getWindow().getDecorView(), R.id.btn_apply);                        // on to loading
        RecyclerView orders = views(shipment.getWindow().getDecorView(), ShipmentProcessView.class).get(0).findViewById(R.id.list);
        // As on the info screen, the row is looked up again after the address toggle before its
        // map button is tapped.
        clickIn(holderWith(orders, "tk-1022-d").itemView, R.id.btn_address_toggle);
        clickIn(holderWith(orders, "tk-1022-d").itemView, R.id.btn_map);
        MapState route = route((MapActivity) open(nextStarted()));
        assertEquals("rs-102", route.getRunSheetId());
        // This run sheet has no finished stop yet, so its route starts at the warehouse.
        assertRoute(route, "ord-1022", WarehouseNode.class, PassNode.class, OrderNode.class);
    }

    /** The route to the highlighted order: from the last finished stop, past the stops before it, each joined to the next. */
    private static void assertRoute(MapState state, String highlighted, Class<?>... nodeTypes) {
        // The presenter must have loaded without an error before its nodes are read.
        assertEquals(null, state.getError());
        List<RouteNode> nodes = state.getNodes();
        // The node count must equal the number of expected types, so a missing or extra stop fails
        // here.
        assertEquals(nodeTypes.length, nodes.size());
        for (int i = 0; i < nodes.size(); i++) {
            assertEquals(nodeTypes[i], nodes.get(i).getClass());
            // The last node has no outgoing line to check.
            if (i == nodes.size() - 1) break;
            assertEquals(1, nodes.get(i).getLines().size());
            NodeEdge edge = nodes.get(i).getLines().get(0);
            assertEquals(nodes.get(i + 1).getLatLng(), edge.getLocation());
            // A line leaving a completed stop is marked completed, and every other line is in
            // progress. For completed, pass, order, the first line is completed and the second is
            // in progress.
            assertEquals(nodes.get(i) instanceof CompletedNode ? SegmentStatus.COMPLETED : SegmentStatus.INPROGRESS, edge.getType());
        }
        // The last node must be an order node whose order id is the highlighted one.
        assertEquals(highlighted, ((OrderNode) nodes.get(nodes.size() - 1)).getIndexedOrder().getOrderId());
    }

    /** The map screen's state as its presenter left it (the map itself never becomes ready without Play services' maps module). */
    @SuppressWarnings("unchecked")
    private static MapState route(MapActivity map) {
        Fragment fragment = map.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        try {
            // The state store is a field declared on the MVI base fragment, so it is read by
            // reflection from that class after being made accessible. The store's global state
            // holds the map's sub-state.
            Field storage = MviFragment.class.getDeclaredField("stateStorage");
            storage.setAccessible(true);
            return ((StateStore<GlobalState<MapState>>) storage.get(fragment)).getState().getSubState();
        } catch (ReflectiveOperationException e) {
            // Reflection errors become assertion errors, so a renamed field fails the test instead
            // of erroring it.
            throw new AssertionError(e);
        }
    }

    // ---- shared steps ----

    private MainActivity mainScreen() {
        // Launches until the sign-in screen appears, then logs in from it to reach the main
        // screen.
        return logInFrom(launchUntil(VroongTmsAuthActivity.class));
    }

    /** The in-progress header's reorder button. */
    private ReorderActivity reorderScreen(MainActivity main) {
        // The reorder button sits on the header row at position 0.
        clickIn(inprogressList(main).findViewHolderForAdapterPosition(0).itemView, R.id.btn_reorder);
        return (ReorderActivity) open(nextStarted());
    }

    /** A drag of one row onto another: the touch helper asks its callback's onMove, as a drag does. */
    private static void move(Activity reorder, int from, int to) {
        RecyclerView orders = (RecyclerView) reorder.findViewById(R.id.list);
        // onMove is called directly on the list's touch callback. Both rows must already be bound,
        // since findViewHolderForAdapterPosition gives null for rows that are not laid out.
        touchCallback(orders).onMove(orders, orders.findViewHolderForAdapterPosition(from), orders.findViewHolderForAdapterPosition(to));
        settle();
    }

    /** Swipes the named order's row to the start, as a driver does to complete it; returns what it opened. */
    private Intent swipeComplete(MainActivity main, String name) {
        RecyclerView list = inprogressList(main);
        // START is the swipe direction that completes an order, and the callback handles it as it
        // would a real swipe.
        touchCallback(list).onSwiped(holderWith(list, name), ItemTouchHelper.START);
        settle();
        // The intent the swipe started is returned so the caller can open it and later hand back
        // its result.
        return nextStarted();
    }

    private static RecyclerView inprogressList(Activity activity) {
        for (RecyclerView list : views(activity.getWindow().getDecorView(), RecyclerView.class)) {
            // Only a shown list whose first holder is the in-progress header counts, and the first
            // such list in traversal order is returned. Hidden lists and other lists are skipped.
            if (list.isShown() && list.findViewHolderForAdapterPosition(0) instanceof InprogressHeaderViewHolder) return list;
        }
        throw new AssertionError("no in-progress list");
    }

    private static DialogFragment dialog(Fragment host, String type) {
        // Settling first lets pending fragment transactions commit, so a dialog that was just
        // shown is among the children.
        settle();
        for (Fragment fragment : host.getChildFragmentManager().getFragments()) {
            // Matching by simple name compares only the class name, not its package.
            if (fragment.getClass().getSimpleName().equals(type)) return (DialogFragment) fragment;
        }
        throw new AssertionError(type + " not shown");
    }

    /** Taps the hint, draws on the pad of the signature dialog and completes it. */
    private static void sign(Fragment camera) {
        // Tapping the hint opens the signature dialog.
        clickIn(camera.getView(), R.id.signature_hint);
        DialogFragment signature = dialog(camera, "SignatureDialog");
        draw(signature.getView().findViewById(R.id.signature_pad));
        // Completing the dialog hands the drawing back to the proof screen.
        clickIn(signature.getView(), R.id.btn_complete);
    }

    /** The SMS suggestion that follows a completion (the seed's company uses SMS presets): "no". */
    private static void declineSmsSuggestion(Fragment host) {
        // The suggestion's negative button declines it.
        DialogFragment suggestion = dialog(host, "BaseDialogFragment");
        ((AlertDialog) suggestion.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
    }

    /** The complete button ends the screen's list. */
    private static void submit(Fragment camera) {
        RecyclerView list = (RecyclerView) camera.getView().findViewById(R.id.list);
        // RecyclerView binds only rows near the visible area, so the list is scrolled to its last
        // row before the complete button is looked up. For an empty adapter the position would be
        // -1.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        // clickIn searches the whole list, so the first view found with this id is the one
        // clicked.
        clickIn(list, R.id.btn_complete);
    }

    private static EditText field(DialogFragment dialog, int fieldId) {
        // Each field id names a wrapper whose inner input is the actual text field.
        return (EditText) dialog.getView().findViewById(fieldId).findViewById(R.id.input_field);
    }

    /** A stroke across the pad, as a finger draws it. */
    private static void draw(View pad) {
        long t = SystemClock.uptimeMillis();
        // A width or height below 1, as on a pad not yet laid out, becomes 1, so the stroke is
        // still dispatched within a single pixel.
        int w = Math.max(pad.getWidth(), 1), h = Math.max(pad.getHeight(), 1);
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.1f, h * 0.5f, 0));
        for (int i = 1; i <= 8; i++) {
            // On a 500 by 200 pad, the stroke goes down at (50, 100) and moves to (100, 140), then
            // (150, 100), in 20 ms steps. It keeps zig-zagging between heights 140 and 100, ends
            // with a move to (450, 100), and lifts there at 200 ms.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.1f + i * 0.1f), h * (0.5f + (i % 2) * 0.2f), 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w * 0.9f, h * 0.5f, 0));
        settle();
    }

    private static void clickIn(View root, int id) {
        View view = root.findViewById(id);
        // The message names the numeric id that was not found under the root.
        assertNotNull("no view " + id, view);
        view.performClick();
        settle();
    }

    private static List<String> cachedTaskIds(String runSheetId) {
        List<String> ids = new ArrayList<>();
        // All cached run sheets are read through offMain, and only the tasks of sheets with the
        // given id are kept, in stored order.
        for (RunSheet runSheet : offMain(() -> VroongTmsSdk.getDatabase().getCacheRepository().getAll())) {
            if (runSheet.getRunSheetId().equals(runSheetId)) for (Task task : runSheet.getTasks()) ids.add(task.getTaskId());
        }
        return ids;
    }

    private static List<String> deliveries(List<String> taskIds) {
        List<String> out = new ArrayList<>();
        // The "-d" suffix marks delivery ids; all other tasks are dropped.
        for (String id : taskIds) if (id.endsWith("-d")) out.add(id);
        return out;
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        // The walk is depth-first with the root first, so results follow the hierarchy's order.
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }
}
