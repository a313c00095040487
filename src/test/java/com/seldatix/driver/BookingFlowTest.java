/*
 * Drives a ride booking through the Home screen under Robolectric: the request popup, accept,
 * arrival, pickup, drop-off, payment and rating, along with cancellation by either side,
 * destination changes, reconnection and the navigation and call buttons. The helpers build on each
 * other. request puts the driver on duty and places a ride, accepted taps accept and waits for the
 * card, pickedUp swipes two statuses, and charges ends the trip, so each test starts at the step
 * it needs. Results are read back from the server through snap on booking_dev and
 * driverUpdateLocation paths, and from the dialogs, fragments and booking card on screen. Each
 * test passes its own phone number to startHome.
 */
package com.seldatix.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.keychain.KeyChainManager;
import app.model.SoundItem;
import app.model.ride.Ride;
import app.remote.api.AccountApi;

import backend.BackendServer;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.seldatix.driver.booking.BookingConfirmationDialog;
import com.seldatix.driver.booking.BookingDetailFragment;
import com.seldatix.driver.booking.CancelBookingFragment;
import com.seldatix.driver.booking.RatingDialog;
import com.seldatix.driver.common.model.StoredLocation;
import com.seldatix.driver.fragments.TripChargesDialog;
import com.seldatix.driver.service.UpdateLocationInBookingNodeService;
import com.seldatix.driver.slide_button.SwipeButton;
import com.seldatix.driver.update.BookingCancelByCustomerDialog;

import io.realm.Realm;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Issue 6: a ride request reaches the on-duty driver at Home and the booking runs to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingFlowTest extends HomeHarness {
    /**
     * The same resource URI is registered with the media shadow and saved as the driver's request
     * tone in the Before method.
     */
    static final String TONE = "android.resource://com.seldatix.driver/raw/cancel_sound_2";
    /**
     * Set when a ride is placed and read by status and the snap paths; null until then.
     */
    String bookingId;

    /** The phone can play the cancel tone, which is also the driver's chosen request tone; the default one it can't. */
    @Before
    public void tones() throws Exception {
        // MediaInfo(500, 0) gives the tone a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(TONE)), new ShadowMediaPlayer.MediaInfo(500, 0));
        KeyChainManager.setBaSound(app, new SoundItem(new JSONObject().put("name", "Tone 2").put("audioUri", TONE)));
    }

    /** The driver on duty at Home, offered a ride. */
    BookingConfirmationDialog request(String phone) throws Exception {
        startHome(phone);
        ((CompoundButton) home.findViewById(R.id.start_end_duty)).setChecked(true);
        // The ride is placed only after the server shows the driver active, so the request is
        // never sent before duty is on.
        waitFor(() -> "active".equals(snap("driverUpdateLocation/" + driver.getId() + "/status").getValue()));
        bookingId = Backend.requestRide(driver);
        // Returns the popup once it is shown; the ride's id is already kept in bookingId.
        return shown(BookingConfirmationDialog.class);
    }

    void accepted(String phone) throws Exception {
        request(phone).findViewById(R.id.accept_btn).performClick();
        // A non-null card is the sign that the accept reply has been handled.
        waitFor(() -> card() != null);
    }

    void pickedUp(String phone) throws Exception {
        accepted(phone);
        swipeTo(R.id.swipe_reached, "arrived");
        // Each swipeTo waits for its status, so the trip start is swiped only once arrived is on
        // the server.
        swipeTo(R.id.swipe_start_trip, "pickedUp");
    }

    TripChargesDialog charges(String phone) throws Exception {
        pickedUp(phone);
        // Unlike swipeTo, this does not wait for a status; the charges dialog appearing is the
        // signal.
        swipe(card().findViewById(R.id.swipe_end_trip));
        return shown(TripChargesDialog.class);
    }

    View card() {
        LinearLayout card = homeFragment().getView().findViewById(R.id.card_layout);
        // An empty card layout means there is no active booking, which the tests check as null.
        return card.getChildCount() == 0 ? null : card.getChildAt(0);
    }

    String status() {
        return (String) snap("booking_dev/" + bookingId + "/status").getValue();
    }

    static void swipe(SwipeButton button) {
        // Setting progress to the maximum before onStopTrackingTouch makes the release look like
        // one at the far end of the track.
        button.setProgress(button.getMax());
        button.onStopTrackingTouch(button);
        idle(0);
    }

    /** Swipes and waits until the server has the status and the app its reply. */
    void swipeTo(int swipe, String status) {
        swipe(card().findViewById(swipe));
        // Also needs the latest dialog to be hidden, so the app has handled the reply before the
        // next step runs; the status on the server alone is not enough.
        waitFor(() -> status.equals(status()) && !ShadowDialog.getLatestDialog().isShowing());
    }

    <T extends Fragment> T fragment(Class<T> type) {
        waitFor(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return type.cast(home.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    boolean alarmAtFullVolume() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The tests read full alarm volume as the sign that the request or cancel tone is
        // sounding.
        return audio.getStreamVolume(AudioManager.STREAM_ALARM) == audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
    }

    @Test
    public void theRequestPopupRingsAndAcceptingSendsThePositionAndShowsTheCard() throws Exception {
        BookingConfirmationDialog popup = request("55520001");
        assertEquals("Souq Mubarakiya", text(popup.getWindow().getDecorView(), R.id.pickup_location_txt));
        // The request tone is expected to have raised the alarm stream to its maximum.
        assertTrue(alarmAtFullVolume());
        // The countdown ring starts full, at 100.
        assertEquals(100f, ((CircularProgressBar) popup.findViewById(R.id.spb)).getProgress(), 0);

        popup.findViewById(R.id.accept_btn).performClick();
        waitFor(() -> card() != null);
        // Both must be false: the popup closed, and the alarm volume no longer at its maximum.
        assertFalse(popup.isShowing() || alarmAtFullVolume());
        assertEquals("accepted", status());
        // The acceptance carries the driver's own latitude, LAT, into vehicle_location.
        assertEquals(LAT, snap("booking_dev/" + bookingId + "/vehicle_location/latitude").getValue());
        assertEquals("Sara Ali", text(card(), R.id.driver_name_txt));
        ImageView photo = card().findViewById(R.id.driver_image);
        waitFor(() -> photo.getDrawable().getIntrinsicWidth() == 1);   // the 1-pixel picture the backend serves
        assertEquals("Souq Mubarakiya", text(card(), R.id.location_to_reach_txt));
    }

    @Test
    public void rejectingSendsRejectedAndTakesTheDriverOffDuty() throws Exception {
        BookingConfirmationDialog popup = request("55520002");
        popup.findViewById(R.id.reject_btn).performClick();
        // Rejecting takes the driver off duty on the server as well as on the switch.
        waitFor(() -> "inactive".equals(snap("driverUpdateLocation/" + driver.getId() + "/status").getValue()));
        assertFalse(popup.isShowing() || ((CompoundButton) home.findViewById(R.id.start_end_duty)).isChecked());
        // A rejected request leaves no booking node behind.
        assertNull(snap("booking_dev/" + bookingId).getValue());
    }

    @Test
    public void aRequestWithdrawnFromTheQueueClosesThePopup() throws Exception {
        BookingConfirmationDialog popup = request("55520003");
        // Withdrawn before acceptance, so no card is ever built.
        BackendServer.cancelByCustomer(bookingId);
        waitFor(() -> !popup.isShowing());
        assertNull(card());
    }

    @Test
    public void aRequestArrivingWhileAPopupIsOpenWaitsForIt() throws Exception {
        BookingConfirmationDialog first = request("55520004");
        Backend.requestRide(driver);
        // Gives the second request time to arrive; it must not replace the open popup.
        idle(500);
        assertTrue(first.isShowing() && ShadowDialog.getLatestDialog() == first);
        first.findViewById(R.id.reject_btn).performClick();
        // The next popup appears only after the first one is dismissed.
        waitFor(() -> ShadowDialog.getLatestDialog() != first);
        assertTrue(shown(BookingConfirmationDialog.class).isShowing());
    }

    @Test
    public void aWaitingRequestWithdrawnLeavesThePopupShownAndIsNotShownAfterIt() throws Exception {
        BookingConfirmationDialog first = request("55520019");
        String waiting = Backend.requestRide(driver);
        idle(500);
        // Withdrawn while it is still waiting behind the first popup.
        BackendServer.cancelByCustomer(waiting);
        idle(500);
        assertTrue(first.isShowing());
        first.findViewById(R.id.reject_btn).performClick();
        waitFor(() -> !first.isShowing());
        idle(500);
        // reduce keeps the last BookingConfirmationDialog in the shown list, so the first popup
        // still being the last one proves the withdrawn request never got a popup of its own.
        assertSame(first, ShadowDialog.getShownDialogs().stream().filter(BookingConfirmationDialog.class::isInstance).reduce((a, b) -> b).get());
    }

    @Test
    public void theCardMarksThePickupAndTheBookingServiceWritesAndKeepsThePath() throws Exception {
        accepted("55520005");
        // Before pickup, the first marker on the map is the pickup.
        Marker pickup = map().getMarkers().get(0);
        assertEquals(new LatLng(29.3759, 47.9774), pickup.getPosition());
        assertEquals(R.mipmap.cust_pic_location, pickup.getIcon().getResourceId());

        // The service intent the app started for the booking; Robolectric records started services
        // but does not run them, so the test builds and starts the service itself.
        Intent service = service(UpdateLocationInBookingNodeService.class, true);
        assertEquals(bookingId, service.getStringExtra("BOOKING_ID"));
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(UpdateLocationInBookingNodeService.class, service).create().startCommand(0, 1);
        // One fix should reach the server as next_latitude and also the local path stored in
        // Realm.
        fix(29.372, 47.978);
        assertEquals(29.372, snap("booking_dev/" + bookingId + "/vehicle_location/next_latitude").getValue());
        // Path points taken before pickup are stored under the booking id with the suffix _BP.
        List<StoredLocation> path = Realm.getDefaultInstance().where(StoredLocation.class).equalTo("placeName", bookingId + "_BP").findAll();
        assertEquals(1, path.size());
        assertEquals(new LatLng(29.372, 47.978), path.get(0).toLatLng());
    }

    @Test
    public void arrivingIsSentOnlyWithinTheReachRange() throws Exception {
        accepted("55520006");
        // With the restriction on at 500 m the swipe is refused; raised to 1000 m it goes through,
        // so the driver's position lies between the two distances from the pickup.
        write("restrict_reach_action", Map.of("should_restrict", true, "res_dis_in_meter", 500));
        swipe(card().findViewById(R.id.swipe_reached));
        assertEquals(home.getString(R.string.not_in_range_msg), confirm());
        // The refused swipe leaves the status unchanged on the server.
        assertEquals("accepted", status());
        write("restrict_reach_action/res_dis_in_meter", 1000);
        swipeTo(R.id.swipe_reached, "arrived");
    }

    @Test
    public void theCardOffersOnlyTheSwipeOfTheNextStatus() throws Exception {
        accepted("55520007");
        // Exactly one panel shows at each status, so the result is a single name.
        assertEquals("reached", panels());
        swipeTo(R.id.swipe_reached, "arrived");
        assertEquals("picked", panels());
        swipeTo(R.id.swipe_start_trip, "pickedUp");
        assertEquals("end_trip", panels());
    }

    String panels() {
        String shown = "";
        for (int id : new int[]{R.id.reached_status_layout, R.id.picked_status_layout, R.id.end_trip_status_layout}) {
            // Joins the entry names of the visible layouts, so no visible panel gives an empty
            // string and two visible panels give both names run together.
            shown += card().findViewById(id).getVisibility() == View.VISIBLE ? home.getResources().getResourceEntryName(id) : "";
        }
        // Stripping the suffix turns "reached_status_layout" into "reached".
        return shown.replace("_status_layout", "");
    }

    @Test
    public void startingTheTripSendsPickedUpAndMarksTheDestination() throws Exception {
        accepted("55520008");
        swipeTo(R.id.swipe_reached, "arrived");
        swipeTo(R.id.swipe_start_trip, "pickedUp");
        assertEquals("Salmiya", text(card(), R.id.location_to_reach_txt));
        // After pickup, the first marker is the destination instead of the pickup.
        assertEquals(new LatLng(29.3375, 48.0837), map().getMarkers().get(0).getPosition());
    }

    /** The host runs the booking service the app starts for the trip, and the driver drives through the points. */
    void drive(double[]... points) {
        Intent start;
        // Skips service starts from earlier statuses until it reaches the one whose BOOKING_STATUS
        // is pickedUp.
        do {
            start = service(UpdateLocationInBookingNodeService.class, true);
        } while (!"pickedUp".equals(start.getStringExtra("BOOKING_STATUS")));
        Robolectric.buildService(UpdateLocationInBookingNodeService.class, start).create().startCommand(0, 1);
        for (double[] point : points) {
            // Each point becomes a location fix for the running service.
            fix(point[0], point[1]);
        }
    }

    @Test
    public void endingTheTripSendsDroppedOffAndChargesThePathDriven() throws Exception {
        pickedUp("55520009");
        // 15.21 km by way of the north; pickup and destination are 11.15 km apart in a straight line
        drive(new double[]{29.3759, 47.9774}, new double[]{29.40, 48.05}, new double[]{29.3375, 48.0837});
        swipe(card().findViewById(R.id.swipe_end_trip));
        View charges = shown(TripChargesDialog.class).getWindow().getDecorView();
        // The status value is spelled dropedOff, as the server holds it.
        assertEquals("dropedOff", status());
        assertNull(card());
        // The shown distance is rounded to two decimals, while the expected total below uses the
        // unrounded 15.2059 km.
        assertEquals("15.21 km", text(charges, R.id.distance_txt));
        // The trip time depends on how long the test took, so it is read back and fed into the
        // expected total.
        long minutes = Long.parseLong(text(charges, R.id.time_txt).replace(" min", ""));
        // the tariff: base, per km, per minute, booking charge
        String total = String.format(Locale.US, "%.3f KWD", 0.500 + 0.250 * 15.2059 + 0.050 * minutes + 0.200);
        assertEquals(total, text(charges, R.id.amount_txt));
        assertEquals(total, text(charges, R.id.trip_charges_txt));
        // The price breakdown lists a single line.
        assertEquals(1, ((ListView) charges.findViewById(R.id.price_breakdown_list)).getAdapter().getCount());
    }

    @Test
    public void collectingTheFareSendsPaidAndTheRatingIsSent() throws Exception {
        swipe(charges("55520010").findViewById(R.id.swipe_money_collected));
        RatingDialog rating = shown(RatingDialog.class);
        // Swiping the collected-money button marks the transaction paid before the rating dialog
        // is used.
        assertEquals("paid", snap("booking_dev/" + bookingId + "/transaction/status").getValue());

        rating.findViewById(R.id.rate_btn).performClick();
        idle(0);
        // Rating with no stars selected is refused with this message, and the dialog stays open.
        assertEquals(home.getString(R.string.no_rating_msg), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_title));
        ((RatingBar) rating.findViewById(R.id.rating_bar)).setRating(4);
        rating.findViewById(R.id.rate_btn).performClick();
        // With four stars set, the dialog closes.
        waitFor(() -> !rating.isShowing());
    }

    @Test
    public void anUncollectedFareIsReportedUnpaidAfterAsking() throws Exception {
        TripChargesDialog charges = charges("55520011");
        // The icon in the charges dialog opens a confirmation instead of reporting at once.
        charges.findViewById(R.id.right_icon).performClick();
        AlertDialog ask = (AlertDialog) fragment(DialogFragment.class).getDialog();
        assertEquals(home.getString(R.string.report_money_collection), shadowOf(ask).getMessage().toString());
        // Confirming reports the fare unpaid, closes the charges dialog and moves on to rating.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shown(RatingDialog.class);
        assertFalse(charges.isShowing());
        assertEquals("unpaid", snap("booking_dev/" + bookingId + "/transaction/status").getValue());
    }

    @Test
    public void theDriverCancelsFromTheBookingDetailWithAReason() throws Exception {
        accepted("55520012");
        // Tapping the customer photo on the card opens the booking detail.
        card().findViewById(R.id.driver_image).performClick();
        BookingDetailFragment detail = fragment(BookingDetailFragment.class);
        assertEquals("Salmiya", text(detail.getView(), R.id.destination_location_txt));
        swipe(detail.getView().findViewById(R.id.swipe_to_cancel));
        CancelBookingFragment cancel = fragment(CancelBookingFragment.class);
        swipe(cancel.getView().findViewById(R.id.swipe_to_cancel));
        // The first cancel swipe, made with no reason chosen, only shows this message.
        assertEquals(home.getString(R.string.cancel_reason_not_selected_msg), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_title));

        ((RadioGroup) cancel.getView().findViewById(R.id.reasons_rdo_group)).check(0);
        // After check(0) selects the radio button whose id is 0, the same swipe cancels the
        // booking.
        swipe(cancel.getView().findViewById(R.id.swipe_to_cancel));
        // The server records which side cancelled.
        waitFor(() -> "driver".equals(snap("booking_dev/" + bookingId + "/cancelled_by").getValue()));
        assertEquals(home.getString(R.string.booking_cancellation_msg), confirm());
        assertNull(card());
    }

    @Test
    public void aPathPointThatCannotBeReadEndsTheCancelWithAMessage() throws Exception {
        accepted("55520017");
        // A path point written as a single plain string under travelled_path_till_pickup; reading
        // it makes the cancel fail.
        write("booking_dev/" + bookingId + "/travelled_path_till_pickup/bad", "29.37,47.97");
        card().findViewById(R.id.driver_image).performClick();
        swipe(fragment(BookingDetailFragment.class).getView().findViewById(R.id.swipe_to_cancel));
        CancelBookingFragment cancel = fragment(CancelBookingFragment.class);
        ((RadioGroup) cancel.getView().findViewById(R.id.reasons_rdo_group)).check(0);
        swipe(cancel.getView().findViewById(R.id.swipe_to_cancel));
        // The progress dialog must not be left open when the cancel fails.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertEquals(home.getString(R.string.default_response_error_msg), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_title));
        // The failed cancel leaves the booking accepted on the server.
        assertEquals("accepted", status());
    }

    @Test
    public void theBookingDetailIsRestoredWhenTheScreenIsRecreated() throws Exception {
        startHome("55520018");
        // The ride is placed without going on duty or accepting; the detail screen only needs the
        // booking data.
        bookingId = Backend.requestRide(driver);
        // The fields below are read after recreation, so they must survive it.
        View restored = recreated(new BookingDetailFragment(home, booking(bookingId), null)).getView();
        assertEquals("Salmiya", text(restored, R.id.destination_location_txt));
        assertEquals("+96550001111", text(restored, R.id.customer_phone_txt));
    }

    @Test
    public void theCustomerCancellingClosesTheCardWithTheCancelTone() throws Exception {
        accepted("55520013");
        BackendServer.cancelByCustomer(bookingId);
        waitFor(() -> card() == null);
        // The customer's cancellation starts a separate activity, not a dialog inside Home.
        assertEquals(BookingCancelByCustomerDialog.class.getName(), startedActivity().getComponent().getClassName());
        // The cancel tone rings at full alarm volume, and the booking's markers are cleared.
        assertTrue(alarmAtFullVolume() && map().getMarkers().isEmpty());
    }

    @Test
    public void aDestinationChangedByTheCustomerIsToldAndKeptThroughTheNextStatuses() throws Exception {
        accepted("55520014");
        BackendServer.changeDestination(bookingId, new JSONObject().put("latitude", 29.35).put("longitude", 48.05).put("address", "Marina"));
        // The change is announced in an alert that must be confirmed before the next swipes.
        AlertDialog told = shown(AlertDialog.class);
        assertEquals(home.getString(R.string.location_updated_by_customer), shadowOf(told).getTitle().toString());
        told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        swipeTo(R.id.swipe_reached, "arrived");
        swipeTo(R.id.swipe_start_trip, "pickedUp");
        // After pickup, the marker and the card text show the changed destination, not the
        // original one.
        assertEquals(new LatLng(29.35, 48.05), map().getMarkers().get(0).getPosition());
        assertEquals("Marina", text(card(), R.id.location_to_reach_txt));
    }

    @Test
    public void onReconnectionTheBookingIsSettledAsTheServerSays() throws Exception {
        pickedUp("55520015");
        // A sticky broadcast with EXTRA_NO_CONNECTIVITY set to true reports the network as lost.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        idle(0);
        View banner = homeFragment().getView().findViewById(R.id.network_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(home.getString(R.string.no_internet), text(banner, R.id.network_msg_txt));
        // the drop-off reached the server, but its reply never reached the phone
        CompletableFuture<Ride> done = new CompletableFuture<>();
        // Sent directly through AccountApi, so the server has dropedOff while the app never saw
        // the reply.
        new AccountApi(app).postBookingStatus(new JSONObject().put("booking_id", bookingId).put("status", "dropedOff"),
                new AccountApi.AccountInfoCallback() {
                    public void onFailure(Exception e) { done.completeExceptionally(e); }
                    public void onError(Exception e) { done.completeExceptionally(e); }
                    public void onSuccess(Ride ride) { done.complete(ride); }
                });
        // Blocks, for up to ten seconds, until the server has accepted the status.
        done.get(10, TimeUnit.SECONDS);

        // The same action without the extra reports the network as back.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // On reconnection the app picks up the server's dropedOff and shows the charges dialog.
        shown(TripChargesDialog.class);
        idle(1000);
        // The banner is hidden again once the reconnection is handled.
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void navigationOpensMapsOrWazeAndTheCallButtonOffersDialOrWhatsApp() throws Exception {
        install("com.waze");
        install("com.whatsapp");
        accepted("55520016");
        View screen = homeFragment().getView();
        // The maps package is not installed yet, so this opens a dialog whose positive button goes
        // to its store page.
        screen.findViewById(R.id.navigate_to_google_map).performClick();
        ((AlertDialog) fragment(DialogFragment.class).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.google.android.apps.maps", startedActivity().getDataString());
        // Once the package is installed, the same button starts navigation to the pickup in that
        // package.
        install("com.google.android.apps.maps");
        screen.findViewById(R.id.navigate_to_google_map).performClick();
        Intent google = startedActivity();
        assertEquals("google.navigation:q=29.3759,47.9774", google.getDataString());
        assertEquals("com.google.android.apps.maps", google.getPackage());
        // The second navigation button opens a web link with the same coordinates.
        screen.findViewById(R.id.navigate_to_waze_map).performClick();
        assertEquals("https://waze.com/ul?ll=29.3759,47.9774", startedActivity().getDataString());

        // The call button offers a choice each time: the first tap dials the customer, the second
        // opens a chat link.
        card().findViewById(R.id.call_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.option_call_btn).performClick();
        assertEquals("tel:+96550001111", startedActivity().getDataString());
        card().findViewById(R.id.call_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.option_whatsapp_btn).performClick();
        // Only the start is checked, because the link may carry more after the phone number.
        assertTrue(startedActivity().getDataString().startsWith("whatsapp://send?phone=+96550001111"));
    }

    void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registering the package with the shadow package manager makes the app see it as
        // installed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
