/*
 * Tests the statistics screen: the counts of completed, driver-cancelled and not-accepted rides,
 * the online hours, and a panel of device times hidden behind repeated taps. It also tests the
 * date filter, which stores a DateFilter in KeyChainManager and makes the screen fetch its counts
 * again. The open helper waits until the completed count has text, so assertions run against
 * fetched values. The filter helper opens the filter from the right icon, taps rows, searches and
 * returns the stored filter. One test writes a BookingRecord to Realm directly before opening the
 * screen.
 */
package com.seldatix.driver.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.keychain.KeyChainManager;
import app.model.bookingfilter.DateFilter;

import com.seldatix.driver.R;
import com.seldatix.driver.ScreenTest;
import com.seldatix.driver.booking.StatisticsFilterFragment;
import com.seldatix.driver.common.BookingRecord;

import io.realm.Realm;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StatisticsTest extends ScreenTest {

    private StatisticsFragment screen;

    private StatisticsFragment open() throws Exception {
        screen = open(R.id.drawer_statistics);
        // Empty text means the counts have not arrived yet.
        await(() -> !text(screen, R.id.booking_completed_txt).isEmpty());
        return screen;
    }

    /** Chooses the rows in the statistics filter and searches; returns the stored filter. */
    private DateFilter filter(int... rows) {
        view(screen, R.id.right_icon).performClick();
        idle();
        Fragment filter = host.getSupportFragmentManager().findFragmentByTag("");
        for (int row : rows) view(filter, row).performClick();
        view(filter, R.id.search_btn).performClick();
        idle();
        return KeyChainManager.getStatsFilter(context);
    }

    @Test
    public void statisticsShowTheCountsAndTheHiddenButtonTheDeviceTimes() throws Exception {
        // One completed ride, one cancel after accepting and one rejection each give a count of 1
        // in their own box.
        ride("accept", "arrived", "pickedUp", "dropedOff");
        ride("accept", "cancel");
        ride("reject");
        Realm realm = Realm.getDefaultInstance();   // as the Home lifecycle observer writes them
        realm.beginTransaction();
        // Deletes existing records first, so the screen reads only the one written here.
        realm.delete(BookingRecord.class);
        BookingRecord record = new BookingRecord();
        // Writes a single record for today inside a Realm transaction. The hidden panel's three
        // times asserted below come from it.
        record.updateStateName(LocalDate.now().toString());
        record.updateAddress("3600");
        record.updateEmail("120");
        record.updatePhone("60");
        record.updatePhotoUrl("0");
        realm.copyToRealm(record);
        realm.commitTransaction();

        open();
        assertEquals("1", text(screen, R.id.booking_completed_txt));
        assertEquals("1", text(screen, R.id.cancelled_by_driver_txt));
        assertEquals("1", text(screen, R.id.booking_not_accepted_txt));
        assertEquals("0:00", text(screen, R.id.total_online_hours));
        // Today is the filter shown before any choice is made.
        assertEquals(context.getString(R.string.today), text(screen, R.id.selected_filter_txt));

        View offline = view(screen, R.id.offline_device_stats_layout);
        // Seven taps leave the panel hidden and the eighth shows it, so the panel needs eight
        // taps.
        for (int tap = 0; tap < 7; tap++) view(screen, R.id.hidden_btn).performClick();
        assertEquals(View.GONE, offline.getVisibility());
        view(screen, R.id.hidden_btn).performClick();
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals("1h:00m", text(screen, R.id.online_foreground_txt));
        assertEquals("02m", text(screen, R.id.online_background_txt));
        assertEquals("~ 1h:01m", text(screen, R.id.total_foreground_txt));
    }

    @Test
    public void filterOptionsGiveTheirRangesAndAreFetched() throws Exception {
        ride("accept", "arrived", "pickedUp", "dropedOff");
        open();
        LocalDate today = LocalDate.now();
        // Yesterday is a range from and to the previous day. The ride made today drops out, and
        // the count falls to 0.
        DateFilter f = filter(R.id.date_yesterday);
        assertEquals(today.minusDays(1).toString(), f.getFromDate());
        assertEquals(today.minusDays(1).toString(), f.getToDate());
        await(() -> text(screen, R.id.booking_completed_txt).equals("0"));
        // This week means the seven days before today through today, not a calendar week, so
        // today's ride counts again and the count returns to 1.
        f = filter(R.id.date_week);
        assertEquals(today.minusDays(7).toString(), f.getFromDate());
        assertEquals(today.toString(), f.getToDate());
        await(() -> text(screen, R.id.booking_completed_txt).equals("1"));
        assertEquals(context.getString(R.string.this_week), text(screen, R.id.selected_filter_txt));
        // Month and year step back one month or one year from today. For example, a month back
        // from the 31st lands on the last day of a shorter month.
        assertEquals(today.minusMonths(1).toString(), filter(R.id.date_month).getFromDate());
        assertEquals(today.minusYears(1).toString(), filter(R.id.date_year).getFromDate());
    }

    @Test
    public void aSpecificDayNeedsItsDateAndARangeAnEndAfterItsStart() throws Exception {
        open();
        view(screen, R.id.right_icon).performClick();
        idle();
        Fragment filter = host.getSupportFragmentManager().findFragmentByTag("");
        view(filter, R.id.date_single).performClick();
        // Cancelling the date dialog leaves the single day empty, so the search shows the
        // enter-start-date alert.
        ShadowDialog.getLatestDialog().cancel();
        view(filter, R.id.search_btn).performClick();
        assertEquals(context.getString(R.string.enter_start_date), customAlert());

        view(filter, R.id.date_between).performClick();
        // The same day picked as start and end is refused as well: the end must come after the
        // start, and nothing is stored.
        pick(2024, 3, 9);
        pick(2024, 3, 9);
        view(filter, R.id.search_btn).performClick();
        assertEquals(context.getString(R.string.end_date_after_start_date_msg), customAlert());
        assertNull(KeyChainManager.getStatsFilter(context));

        // Picking only a new end completes the range. The stored end changes, and the label shows
        // both days as day, short month and year.
        view(filter, R.id.end_date_txt).performClick();
        pick(2024, 3, 12);
        view(filter, R.id.search_btn).performClick();
        idle();
        assertEquals("2024-03-12", KeyChainManager.getStatsFilter(context).getToDate());
        await(() -> text(screen, R.id.selected_filter_txt).equals("09 Mar 2024 - 12 Mar 2024"));
    }

    @Test
    public void theFilterIsRestoredWhenTheScreenIsRecreatedAndOpensItsPicker() {
        // Besides its title, a recreated filter must still open a DatePickerDialog when the
        // single-day row is tapped.
        Fragment filter = recreated(new StatisticsFilterFragment(context, null));
        assertEquals(context.getString(R.string.filter_by), text(filter, R.id.title_txt));
        view(filter, R.id.date_single).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }
}
