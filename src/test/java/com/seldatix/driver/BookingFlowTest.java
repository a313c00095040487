package com.seldatix.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.seldatix.driver.booking.BookingConfirmationDialog;
import com.seldatix.driver.common.model.StoredLocation;
import com.seldatix.driver.service.UpdateLocationInBookingNodeService;
import com.seldatix.driver.slide_button.SwipeButton;

import io.realm.Realm;

import java.util.List;
import java.util.Map;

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
    String bookingId;

    @Before
    public void tones() {
        for (String tone : new String[]{"ba_sound3", "cancel_sound_2"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://com.seldatix.driver/raw/" + tone)),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
    }

    /** The driver on duty at Home, offered a ride. */
    BookingConfirmationDialog request(String phone) throws Exception {
        startHome(phone);
        ((CompoundButton) home.findViewById(R.id.start_end_duty)).setChecked(true);
        waitFor(() -> "active".equals(snap("driverUpdateLocation/" + driver.getId() + "/status").getValue()));
        bookingId = Backend.requestRide(driver);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BookingConfirmationDialog && ShadowDialog.getLatestDialog().isShowing());
        return (BookingConfirmationDialog) ShadowDialog.getLatestDialog();
    }

    View card() {
        LinearLayout card = homeFragment().getView().findViewById(R.id.card_layout);
        return card.getChildCount() == 0 ? null : card.getChildAt(0);
    }

    static void swipe(SwipeButton button) {
        button.setProgress(button.getMax());
        button.onStopTrackingTouch(button);
        idle(0);
    }

    @Test
    public void theRequestPopupAcceptsWithTheDriversPositionAndShowsTheCard() throws Exception {
        BookingConfirmationDialog popup = request("55520001");
        assertEquals("Souq Mubarakiya", ((TextView) popup.findViewById(R.id.pickup_location_txt)).getText().toString());
        AudioManager audio = app.getSystemService(AudioManager.class);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(100f, ((com.mikhaellopez.circularprogressbar.CircularProgressBar) popup.findViewById(R.id.spb)).getProgress(), 0);

        popup.findViewById(R.id.accept_btn).performClick();
        waitFor(() -> card() != null);
        assertFalse(popup.isShowing());
        assertEquals("accepted", snap("booking_dev/" + bookingId + "/status").getValue());
        assertEquals(LAT, snap("booking_dev/" + bookingId + "/vehicle_location/latitude").getValue());
        assertEquals("Sara Ali", ((TextView) card().findViewById(R.id.driver_name_txt)).getText().toString());
        assertEquals("Souq Mubarakiya", ((TextView) card().findViewById(R.id.location_to_reach_txt)).getText().toString());
    }

    /** The request accepted: the booking card is on Home. */
    void accepted(String phone) throws Exception {
        request(phone).findViewById(R.id.accept_btn).performClick();
        waitFor(() -> card() != null);
    }

    String status() {
        return (String) snap("booking_dev/" + bookingId + "/status").getValue();
    }

    void swipeTo(int swipe, String status) {
        swipe((SwipeButton) card().findViewById(swipe));
        waitFor(() -> status.equals(status()));
        idle(100);
    }

    @Test
    public void rejectingSendsRejectedAndTakesTheDriverOffDuty() throws Exception {
        BookingConfirmationDialog popup = request("55520002");
        popup.findViewById(R.id.reject_btn).performClick();
        waitFor(() -> !popup.isShowing());
        CompoundButton duty = home.findViewById(R.id.start_end_duty);
        waitFor(() -> "inactive".equals(snap("driverUpdateLocation/" + driver.getId() + "/status").getValue()));
        assertFalse(duty.isChecked());
        assertNull(snap("booking_dev/" + bookingId).getValue());
        assertNull(card());
    }

    @Test
    public void aRequestWithdrawnFromTheQueueClosesThePopup() throws Exception {
        BookingConfirmationDialog popup = request("55520003");
        backend.BackendServer.cancelByCustomer(bookingId);
        waitFor(() -> !popup.isShowing());
        assertNull(card());
    }

    @Test
    public void aRequestArrivingWhileAPopupIsOpenWaitsForIt() throws Exception {
        BookingConfirmationDialog first = request("55520004");
        String firstId = bookingId;
        bookingId = Backend.requestRide(driver);
        idle(500);
        assertTrue(first.isShowing() && ShadowDialog.getLatestDialog() == first);
        first.findViewById(R.id.reject_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog() instanceof BookingConfirmationDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(snap("driverUpdateLocation/" + driver.getId() + "/requestQueue/" + firstId).getValue());
    }

    @Test
    public void theCardMarksThePickupAndTheBookingServiceWritesAndKeepsThePath() throws Exception {
        accepted("55520005");
        Marker pickup = map().getMarkers().get(0);
        assertEquals(new LatLng(29.3759, 47.9774), pickup.getPosition());
        assertEquals(R.mipmap.cust_pic_location, pickup.getIcon().getResourceId());
        assertEquals(View.VISIBLE, card().findViewById(R.id.reached_status_layout).getVisibility());

        Intent service = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(UpdateLocationInBookingNodeService.class.getName())) service = i;
        }
        assertEquals(bookingId, service.getStringExtra("BOOKING_ID"));
        Robolectric.buildService(UpdateLocationInBookingNodeService.class, service).create().startCommand(0, 1);
        fix(29.372, 47.978);
        assertEquals(29.372, snap("booking_dev/" + bookingId + "/vehicle_location/next_latitude").getValue());
        List<StoredLocation> path = Realm.getDefaultInstance().where(StoredLocation.class).equalTo("placeName", bookingId + "_BP").findAll();
        assertEquals(1, path.size());
        assertEquals(new LatLng(29.372, 47.978), path.get(0).toLatLng());
    }

    @Test
    public void arrivingIsSentOnlyWithinTheReachRange() throws Exception {
        accepted("55520006");
        write("restrict_reach_action", Map.of("should_restrict", true, "res_dis_in_meter", 500));
        swipe((SwipeButton) card().findViewById(R.id.swipe_reached));
        assertEquals(home.getString(R.string.not_in_range_msg), confirm());
        assertEquals("accepted", status());

        write("restrict_reach_action/res_dis_in_meter", 1000);
        swipeTo(R.id.swipe_reached, "arrived");
        assertEquals(View.VISIBLE, card().findViewById(R.id.picked_status_layout).getVisibility());
        assertEquals(View.GONE, card().findViewById(R.id.reached_status_layout).getVisibility());
    }

    @Test
    public void startingTheTripSendsPickedUpWithThePathTillPickup() throws Exception {
        accepted("55520007");
        swipeTo(R.id.swipe_reached, "arrived");
        write("booking_dev/" + bookingId + "/travelled_path_till_pickup", Map.of("0", Map.of("latitude", LAT, "longitude", LNG)));
        swipeTo(R.id.swipe_start_trip, "pickedUp");
        assertEquals(View.VISIBLE, card().findViewById(R.id.end_trip_status_layout).getVisibility());
        assertEquals("Salmiya", ((TextView) card().findViewById(R.id.location_to_reach_txt)).getText().toString());
        assertEquals(new LatLng(29.3375, 48.0837), map().getMarkers().get(0).getPosition());
    }

    @Test
    public void endingTheTripSendsDroppedOffAndShowsTheCharges() throws Exception {
        accepted("55520008");
        swipeTo(R.id.swipe_reached, "arrived");
        swipeTo(R.id.swipe_start_trip, "pickedUp");
        swipe((SwipeButton) card().findViewById(R.id.swipe_end_trip));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.seldatix.driver.fragments.TripChargesDialog);
        assertEquals("dropedOff", status());
        assertNull(card());
    }
}
