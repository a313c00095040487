/*
 * Drives the report screen and its booking filter through the shared screen-test helpers. Each
 * test creates rides, opens the report from the drawer, then opens the filter from the report's
 * right icon, taps rows and searches. Results are read back from KeyChainManager, so the
 * assertions check what the filter stored rather than what it displays. The report field is set by
 * openReport and read by filter, so openReport has to run before filter is called. The last two
 * tests rebuild the filter and the report from saved state and check their titles and list setup.
 */
package com.seldatix.driver.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.keychain.KeyChainManager;
import app.model.bookingfilter.BookingFilter;

import com.seldatix.driver.R;
import com.seldatix.driver.ScreenTest;
import com.seldatix.driver.booking.ReportFilterFragment;

import java.time.DayOfWeek;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class ReportTest extends ScreenTest {

    private ReportFragment report;

    /**
     * Opens the report and waits until its adapter holds exactly rows items, so callers start from
     * a known first page. It returns the list for scrolling and row lookups.
     */
    private RecyclerView openReport(int rows) throws Exception {
        report = open(R.id.drawer_report);
        RecyclerView list = view(report, R.id.report_list);
        await(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    /** Opens the filter from the report's right icon and taps the given rows. */
    private Fragment filter(int... rows) {
        view(report, R.id.right_icon).performClick();
        idle();
        // The filter is found by the empty tag. A fragment held under any other tag would not be
        // found, and the first tapped row would have no view to click.
        Fragment filter = host.getSupportFragmentManager().findFragmentByTag("");
        for (int row : rows) view(filter, row).performClick();
        return filter;
    }

    private BookingFilter search(Fragment filter) {
        view(filter, R.id.search_btn).performClick();
        idle();
        // Returns the filter the search stored. The refusal test expects null here when the search
        // was turned down.
        return KeyChainManager.getFilter(context);
    }

    @Test
    public void reportShowsTotalEarnedAndRowsPagesToTheEndAndFiltersByStatus() throws Exception {
        // One completed ride and ten cancelled ones make eleven bookings. That is one more than
        // the ten rows the report is first awaited with, so a second page must exist.
        ride("accept", "arrived", "pickedUp", "dropedOff");
        for (int i = 0; i < 10; i++) ride("accept", "customerCancel");
        RecyclerView list = openReport(10);
        String earned = text(report, R.id.total_earned);
        // The total earned must be a positive amount with exactly three decimals. The leading
        // digit may not be zero.
        assertTrue(earned, earned.matches("[1-9]\\d*\\.\\d{3}"));
        // Scrolling to the last of the first ten rows must fetch the next page, which holds only
        // the eleventh booking.
        list.scrollToPosition(9);
        await(() -> list.getAdapter().getItemCount() == 11);
        // The eleventh row has a view holder only once it is scrolled to and laid out, so the
        // scroll and idle come before the lookup.
        list.scrollToPosition(10);
        idle();
        assertEquals("Sara Ali", ((TextView) list.findViewHolderForAdapterPosition(10).itemView
                .findViewById(R.id.passenger_name_txt)).getText().toString());

        // Tapping the completed row must store the dropedOff status. The list then shrinks to the
        // one completed ride, and the total earned stays the same, so all of it came from that
        // ride.
        assertEquals(BookingFilter.BookingStatus.dropedOff, search(filter(R.id.status_completed)).status);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(earned, text(report, R.id.total_earned));
        String row = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.total_price_txt)).getText().toString();
        // Each row's price shows three decimals followed by the KWD currency.
        assertTrue(row, row.matches("\\d+\\.\\d{3} KWD"));
    }

    @Test
    @Config(qualifiers = "en-rGB")   // weeks from Monday
    public void dateOptionsGiveTheirRanges() throws Exception {
        openReport(0);
        LocalDate today = LocalDate.now();
        // Today stores a one_day filter and sets only dateFrom, while the week and month options
        // below fill dateFromRange and dateTo.
        BookingFilter f = search(filter(R.id.date_today));
        assertEquals(BookingFilter.BookingFilterType.one_day, f.filterBy);
        assertEquals(today.toString(), f.dateFrom);
        f = search(filter(R.id.date_week));
        // With the en-GB locale, the week runs from this week's Monday to its Sunday, both derived
        // from today.
        assertEquals(today.with(DayOfWeek.MONDAY).toString(), f.dateFromRange);
        assertEquals(today.with(DayOfWeek.SUNDAY).toString(), f.dateTo);
        f = search(filter(R.id.date_month));
        assertEquals(today.withDayOfMonth(1).toString(), f.dateFromRange);
        // The month ends on its last day through lengthOfMonth; for example, a 30-day month ends
        // on day 30.
        assertEquals(today.withDayOfMonth(today.lengthOfMonth()).toString(), f.dateTo);
        // Choosing all dates stores the all type with no dateFrom, even when a status row is
        // tapped in the same pass.
        f = search(filter(R.id.date_all, R.id.status_cancelled));
        assertEquals(BookingFilter.BookingFilterType.all, f.filterBy);
        assertNull(f.dateFrom);

        Fragment filter = filter(R.id.date_single);
        // pick answers the date dialog that the single-date row opened, and the chosen day lands
        // in dateFrom.
        pick(2024, 3, 5);
        f = search(filter);
        assertEquals("2024-03-05", f.dateFrom);
        // The between option takes two picks, start then end. The search stores them as
        // dateFromRange and dateTo and sets the between display.
        filter = filter(R.id.date_between);
        pick(2024, 3, 5);
        pick(2024, 3, 9);
        f = search(filter);
        assertEquals(BookingFilter.DateFilterDisplay.between, f.dateFilterDisplay);
        assertEquals("2024-03-05", f.dateFromRange);
        assertEquals("2024-03-09", f.dateTo);
    }

    @Test
    public void betweenWithoutAnEndOrWithTheEndFirstIsRefused() throws Exception {
        openReport(0);
        Fragment filter = filter(R.id.date_between);
        pick(2024, 3, 5);
        // Cancelling the second dialog leaves the range without an end. The search stores nothing,
        // shows the start-and-end alert, and the filter stays added.
        ShadowDialog.getLatestDialog().cancel();
        assertNull(search(filter));
        assertEquals(context.getString(R.string.enter_start_n_end_date), customAlert());
        assertTrue(filter.isAdded());

        // Tapping the start field begins the range again. Picking an end earlier than the start
        // must be refused with the end-after-start message.
        view(filter, R.id.start_date_txt).performClick();
        pick(2024, 3, 9);
        pick(2024, 3, 5);
        assertNull(search(filter));
        assertEquals(context.getString(R.string.end_date_after_start_date_msg), customAlert());
    }

    @Test
    public void theFilterIsRestoredWhenTheScreenIsRecreated() {
        // A recreated filter is checked by its title only.
        Fragment filter = recreated(new ReportFilterFragment(context, null));
        assertEquals(context.getString(R.string.filter_by), text(filter, R.id.title_txt));
    }

    @Test
    public void theReportComesBackFromItsSavedState() throws Exception {
        openReport(0);
        // After restoring, the list must have a layout manager again; a RecyclerView without one
        // cannot lay out any rows.
        report = restored(report, new ReportFragment(host));
        assertEquals(context.getString(R.string.report), text(report, R.id.title_txt));
        assertNotNull(((RecyclerView) view(report, R.id.report_list)).getLayoutManager());
    }
}
