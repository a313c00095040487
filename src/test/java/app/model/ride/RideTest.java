/*
 * Parses one booking JSON with mixed value types and missing sections through Ride's JSON
 * constructor.
 */
package app.model.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RideTest {

    @Test
    public void parsesNumbersGivenAsTextAndToleratesMissingKeys() throws Exception {
        // _id is a number, the coordinates are strings, and the destination and customer keys are
        // absent.
        Ride ride = new Ride(new JSONObject("{\"_id\": 1234, \"status\": \"accepted\","
                + " \"origin\": {\"latitude\": \"29.37\", \"longitude\": \"47.98\", \"address\": \"Gate 2\"},"
                + " \"transaction\": {\"currency\": \"KWD\","
                + " \"fare_breakup\": {\"total_bill\": {\"display_text\": \"Total\", \"value\": 3.5}}}}"));

        // The numeric _id 1234 reads back as the text 1234.
        assertEquals("1234", ride.getBookingId());
        // The string "29.37" is parsed into the latitude.
        assertEquals(29.37, ride.getOrigin().getLatLng().latitude, 1e-9);
        assertEquals("Gate 2", ride.getOrigin().getAddress());
        // A missing destination gives null, while a missing customer still gives an object.
        assertNull(ride.getDestination());
        assertNotNull(ride.getCustomer());
        // The number 3.5 reads back as the text 3.5.
        assertEquals("3.5", ride.getTransaction().getFareBreakup().getTotalBill().getValue());
    }
}
