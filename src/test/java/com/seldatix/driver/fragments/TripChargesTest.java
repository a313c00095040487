/*
 * Tests the trip charges dialog, once with a ride built from a Firebase snapshot and once with no
 * ride. A transaction is written under a test node, read back once and passed to Ride, and the
 * dialog must show its distance as value and unit. A second dialog without a ride is swiped to the
 * end, and no progress dialog may be left showing.
 */
package com.seldatix.driver.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import app.model.ride.Ride;

import com.seldatix.driver.R;
import com.seldatix.driver.ScreenTest;
import com.seldatix.driver.slide_button.SwipeButton;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TripChargesTest extends ScreenTest {

    @Test
    public void aTripWithoutFareBreakupShowsItsDistanceAndAFailedPaymentClosesItsProgress() {
        // The transaction carries an amount, a distance and a trip time but no fare breakup, and
        // the dialog must still show the distance.
        FirebaseDatabase.getInstance().getReference("charges_test/transaction").setValue(Map.of("currency", "KWD", "trip_info", Map.of("amount", "1.500",
                "distance", Map.of("value", "3.2", "unit", "km"), "trip_time", Map.of("value", "0", "unit", "min"))));
        AtomicReference<DataSnapshot> node = new AtomicReference<>();
        // The single-value callback delivers the snapshot into node through the main looper, so
        // idle must run before node is read.
        FirebaseDatabase.getInstance().getReference("charges_test").addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { node.set(snapshot); }
            public void onCancelled(DatabaseError error) { }
        });
        idle();
        TripChargesDialog charges = new TripChargesDialog(host, new Ride(node.get()), null);
        charges.show();
        idle();
        View invoice = charges.getWindow().getDecorView();
        assertEquals("3.2 km", ((TextView) invoice.findViewById(R.id.distance_txt)).getText().toString());

        // a swipe with no ride to pay for sends nothing
        new TripChargesDialog(host, null, null).show();
        idle();
        SwipeButton swipe = ShadowDialog.getLatestDialog().findViewById(R.id.swipe_money_collected);
        // Setting the progress to the maximum and then ending the touch acts as a complete swipe.
        swipe.setProgress(swipe.getMax());
        swipe.onStopTrackingTouch(swipe);
        idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        // A progress dialog still showing here would mean the swipe sent a payment request without
        // a ride.
        assertFalse(latest instanceof ProgressDialog && latest.isShowing());
    }
}
