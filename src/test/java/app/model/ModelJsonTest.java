/*
 * Robolectric tests that build a model, write it to JSON or format it, and check what comes back.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.data.profile.Driver;
import app.model.bookingfilter.BookingFilter;
import app.model.bookingfilter.DateFilter;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Models written to JSON and read back, and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelJsonTest {

    /**
     * A filter without display text must survive the trip through toJson and the JSON constructor
     * with both enum values intact.
     */
    @Test
    public void bookingFilterWithoutDisplayReadsBackFromItsJson() {
        BookingFilter filter = new BookingFilter(BookingFilter.BookingFilterType.all, BookingFilter.BookingStatus.cancelled);
        BookingFilter read = new BookingFilter(filter.toJson());
        assertEquals(BookingFilter.BookingFilterType.all, read.filterBy);
        assertEquals(BookingFilter.BookingStatus.cancelled, read.status);
    }

    /**
     * The default zone is switched to New York and restored in finally so other tests keep theirs.
     * West of UTC, a date taken as UTC midnight would show the day before: 2024-03-05T00:00Z is 4
     * March, 19:00 there.
     */
    @Test
    public void dateFilterShowsTheChosenDayWestOfUtc() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            DateFilter filter = new DateFilter(RuntimeEnvironment.getApplication(), "2024-03-05", "2024-03-09",
                    DateFilter.DateFilterOption.between);
            assertEquals("05 Mar 2024 - 09 Mar 2024", filter.getDisplayText());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * A Driver built from null JSON must still write JSON, and it must leave out the otp key.
     */
    @Test
    public void placeholderDriverWritesItsJson() {
        JSONObject json = new Driver((JSONObject) null).toJson();
        assertFalse(json.has("otp"));
    }
}
