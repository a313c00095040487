/*
 * Writes JSON text as nodes in the Realtime Database tree and reads each one back as a
 * DataSnapshot. Then it checks that the app's models parse them: a booking into Ride and TripFare,
 * a fare that has no wallet or round-off lines, a queued request with no origin, and a hot-area
 * node into GeoZone. Every test goes through write, which idles the main looper so the single read
 * has completed by the time it returns.
 */
package com.seldatix.driver.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.data.fare.FareLine;
import app.data.fare.TripFare;
import app.model.ride.Ride;

import com.seldatix.driver.R;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's models read from nodes written in the Realtime Database tree.
 */
@RunWith(RobolectricTestRunner.class)
public class SnapshotModelsTest {

    /**
     * Stores the JSON at the path, then reads the same path once and returns that snapshot. The
     * listener only runs while the main looper is idled, so without the idle the result would
     * still be null.
     */
    private static DataSnapshot write(String path, String json) throws Exception {
        // toMap turns nested JSON objects into maps, so each nested object is stored as a child
        // node with its own keys.
        FirebaseDatabase.getInstance().getReference(path).setValue(toMap(new JSONObject(json)));
        AtomicReference<DataSnapshot> read = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read.set(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return read.get();
    }

    /**
     * Recurses only into JSONObject values and returns any other value unchanged. For example,
     * {a:{b:1}} becomes a map from a to a map from b to 1.
     */
    private static Object toMap(Object value) throws Exception {
        if (!(value instanceof JSONObject)) {
            return value;
        }
        java.util.Map<String, Object> map = new java.util.HashMap<>();
        JSONObject json = (JSONObject) value;
        for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toMap(json.get(key)));
        }
        return map;
    }

    @Test
    public void bookingNodeReadsIntoRideAndTripFare() throws Exception {
        // The text uses single quotes and unquoted keys, which org.json's parser accepts.
        // trip_time's value is the number 12, while most other values are strings.
        DataSnapshot booking = write("booking_dev/b-7", "{bookingId:'b-7', status:'accepted',"
                + " customer:{id:'c1', first_name:'Sara', last_name:'Ali', phone_number:'+96550001111'},"
                + " origin:{latitude:29.3759, longitude:47.9774, address:'Souq'},"
                + " transaction:{currency:'KWD', status:'unpaid',"
                + "  fare_breakup:{total_bill:{display_text:'Total', value:'2.350'}, booking_charges:{display_text:'Booking', value:'0.200'},"
                + "   minimum_fare:{display_text:'Minimum', value:'1.000'}, ride_fare:{display_text:'Ride', value:'2.150'},"
                + "   discount:{display_text:'Discount', value:'0'}, wallet_deduction:{display_text:'Wallet', value:'0'},"
                + "   round_off:{display_text:'Round off', value:'0'}},"
                + "  trip_info:{amount:'2.350', trip_time:{unit:'min', value:12}, distance:{unit:'km', value:'6.4'}}}}");

        Ride ride = new Ride(booking);
        assertEquals("b-7", ride.getBookingId());
        assertEquals("accepted", ride.getStatus());
        // Coordinates are doubles, so they are compared within a tolerance rather than exactly.
        assertEquals(47.9774, ride.getOrigin().getLatLng().longitude, 1e-9);

        TripFare fare = new TripFare(booking.child("transaction"));
        assertEquals("KWD", fare.getCurrency());
        assertEquals("2.350", fare.getFareBreakup().getTotalBill().getValue());
        // The trip time was written as the number 12 but is read back as the string "12", so
        // TripFare must turn that value into text.
        assertEquals("12", fare.getTripInfo().getTripTime().getValue());
    }

    @Test
    public void fareBreakupWithoutWalletOrRoundOffListsOnlyItsCharges() throws Exception {
        TripFare fare = new TripFare(write("booking_dev/b-8/transaction", "{currency:'KWD', fare_breakup:{"
                + " total_bill:{display_text:'Total', value:'2.150'}, booking_charges:{display_text:'Booking', value:'0.200'},"
                + " minimum_fare:{display_text:'Minimum', value:'1.000'}, ride_fare:{display_text:'Ride', value:'1.950'},"
                + " discount:{display_text:'Discount', value:'0'}}}"));
        StringBuilder texts = new StringBuilder();
        // getCharges(true) is read in order. The expected text puts booking, minimum, ride and
        // discount first and the total last, with no wallet or round-off line because the node has
        // neither.
        for (FareLine line : fare.getFareBreakup().getCharges(true)) texts.append(line.getDisplayText()).append(';');
        assertEquals("Booking;Minimum;Ride;Discount;Total;", texts.toString());
    }

    @Test
    public void requestWithoutAnOriginAddressReadsAsNotAvailable() throws Exception {
        // The request node has no origin object at all, so the origin address must come out as the
        // app's not-available string.
        BookingInfo request = new BookingInfo(write("driverUpdateLocation/d-16/requestQueue/b-16",
                "{status:'pending', type:'kiosk', firstname:'Sara', lastname:'Ali'}"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.n_a), request.getOriginAddress());
    }

    @Test
    public void hotAreaNodeReadsIntoGeoZone() throws Exception {
        // latitude is written as a string and longitude as a number, and both must come back as
        // doubles. The window keys '0' and '1' must read back as a two-entry list in that order.
        GeoZone zone = new GeoZone(write("hot_area/z1", "{color:'#55FF0000', latitude:'29.37', longitude:47.98,"
                + " radius:1500, window:{'0':{from:7, to:10}, '1':{from:17, to:20}}}"));
        assertEquals(29.37, zone.getLatLng().latitude, 1e-9);
        assertEquals(1500, zone.getRadius(), 0);
        // No stroke is written, so the expected black comes from GeoZone itself.
        assertEquals("#000000", zone.getStroke());
        assertEquals(2, zone.getWindows().size());
        assertEquals(20, zone.getWindows().get(1).getTo());
    }
}
