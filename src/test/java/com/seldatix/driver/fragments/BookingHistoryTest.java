/*
 * Checks the booking-history list and its detail screen against rides made with the ride helper.
 * It covers paging as the list scrolls, the detail of a finished, a cancelled and an active ride,
 * pictures in recycled rows, and restoring the detail after the screen is recreated. history opens
 * the drawer entry and waits for a row count, rowText reads a text view in one row, and tapRow
 * clicks a row and returns the newest fragment.
 */
package com.seldatix.driver.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.remote.api.PostRequestApi;

import backend.BackendServer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.seldatix.driver.R;
import com.seldatix.driver.ScreenTest;
import com.seldatix.driver.booking.BookingHistoryDetailFragment;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BookingHistoryTest extends ScreenTest {

    /**
     * Waits until the adapter holds exactly the given number of rows, so callers pass the size of
     * the first load they expect. With 11 rides, that is 10.
     */
    private RecyclerView history(int rows) throws Exception {
        RecyclerView list = view(open(R.id.drawer_history), R.id.history_list);
        await(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    private String rowText(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so only
        // rows on screen can be read.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private Fragment tapRow(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        return newest();
    }

    @Test
    public void historyPagesAsTheListScrollsToTheLastPage() throws Exception {
        // Eleven rides are one more than the first page of ten, so reaching the end must load a
        // second page with a single row.
        for (int i = 0; i < 11; i++) ride("accept", "customerCancel");
        RecyclerView list = history(10);
        list.scrollToPosition(9);
        await(() -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(10);
        // After scrolling to the last row, the pause and the idle give any further load a chance
        // to land. The count must stay at 11, so no empty or repeated page is added.
        Thread.sleep(300);
        idle();
        assertEquals(11, list.getAdapter().getItemCount());
        // A cancelled ride shows the cancelled text in the price column instead of an amount.
        assertEquals(context.getString(R.string.cancelled), rowText(list, 10, R.id.total_price_txt));
    }

    @Test
    public void finishedRideOpensItsDetailWithMapFareTimesAndCallOptions() throws Exception {
        ride("accept", "arrived", "pickedUp", "dropedOff");
        RecyclerView list = history(1);
        String total = rowText(list, 0, R.id.total_price_txt);
        // The total must be a number with three decimals followed by the currency, and the detail
        // must later show the same text.
        assertTrue(total, total.matches("\\d+\\.\\d{3} KWD"));

        BookingHistoryDetailFragment detail = (BookingHistoryDetailFragment) tapRow(list, 0);
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapView) view(detail, R.id.map_detail_view)).getMapAsync(map::set);
        // The map arrives through the main looper, so idling for a second lets it be set before
        // its markers are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, map.get().getMarkers().size());
        assertEquals(total, ((TextView) view(detail, R.id.amount_txt)).getText().toString());
        assertEquals("01 min", ((TextView) view(detail, R.id.time_txt)).getText().toString());
        assertTrue(((TextView) view(detail, R.id.distance_txt)).getText().toString().endsWith(" km"));
        LinearLayout fare = view(detail, R.id.price_breakdown_layout);
        assertEquals("Total bill", ((TextView) fare.getChildAt(0).findViewById(R.id.fare_display_text)).getText().toString());
        assertEquals(View.VISIBLE, view(detail, R.id.unpaid_imgv_tag).getVisibility());
        assertEquals(View.VISIBLE, view(detail, R.id.dropoff_time_txt).getVisibility());
        // A finished ride hides the cancellation block and shows both the unpaid tag and the
        // drop-off time.
        assertEquals(View.GONE, view(detail, R.id.cancellation_parent_layout).getVisibility());

        view(detail, R.id.customer_phone_layout).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        // Choosing call must start a dial intent for the customer's number and close the options
        // dialog.
        options.findViewById(R.id.option_call_btn).performClick();
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+96550001111", dial.getDataString());
        assertFalse(options.isShowing());
    }

    @Test
    public void cancelledRideShowsTheCancellationBlock() throws Exception {
        ride("accept", "customerCancel");
        Fragment detail = tapRow(history(1), 0);
        assertEquals(View.VISIBLE, view(detail, R.id.cancellation_parent_layout).getVisibility());
        assertEquals("customer", ((TextView) view(detail, R.id.cancelled_by_txt)).getText().toString());
        assertEquals(context.getString(R.string.cancelled), ((TextView) view(detail, R.id.amount_txt)).getText().toString());
        assertEquals(View.GONE, view(detail, R.id.price_breakdown_parent_layout).getVisibility());
    }

    @Test
    public void activeRideAsksAndReturnsToHome() throws Exception {
        ride("accept");
        tapRow(history(1), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, host.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(homeFragment().isVisible());
    }

    @Test
    public void aRowWithoutPictureKeepsNoneFromTheRowItsViewShowedBefore() throws Exception {
        ride("accept", "customerCancel");
        // A second ride whose customer has an empty image URL is accepted through the API and then
        // cancelled by the customer, so the history holds one row with a picture and one without.
        String bare = BackendServer.placeRideRequest(driver.getId(), new JSONObject(
                "{customer:{first_name:'Omar',last_name:'Ali',phone_number:'+96550002222',image_url:''},"
                + "origin:{latitude:29.3759,longitude:47.9774,address:'Fish Market'},"
                + "destination:{latitude:29.3375,longitude:48.0837,address:'Salmiya'}}"));
        CompletableFuture<Object> done = new CompletableFuture<>();
        new PostRequestApi(context).send(new JSONObject().put("booking_id", bare).put("status", "accepted")
                .put("latitude", 29.37).put("longitude", 47.97), callback(PostRequestApi.ResultCallback.class, done));
        done.get(10, TimeUnit.SECONDS);
        BackendServer.cancelByCustomer(bare);

        RecyclerView list = history(2);
        // The two rows can come back in either order, so the pictured row is found by checking
        // which one has the second ride's pickup text.
        int pictured = rowText(list, 0, R.id.pickup_location_txt).equals("Fish Market") ? 1 : 0;
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(pictured);
        ImageView photo = row.itemView.findViewById(R.id.customer_image);
        await(() -> photo.getDrawable().getIntrinsicWidth() == 1);   // the 1-pixel picture the backend serves
        // Binding the other row into the same view holder acts as recycling; the empty image URL
        // must clear the picture instead of keeping the earlier one.
        list.getAdapter().bindViewHolder(row, 1 - pictured);   // the view recycled for the other row
        idle();
        assertNotEquals(1, photo.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void theDetailIsRestoredWhenTheScreenIsRecreated() throws Exception {
        String id = ride("accept", "customerCancel");
        // The ride helper returns the booking id, which builds the detail's booking; after
        // recreation, the detail must still say who cancelled.
        Fragment detail = recreated(new BookingHistoryDetailFragment(host, booking(id)));
        assertEquals("customer", ((TextView) view(detail, R.id.cancelled_by_txt)).getText().toString());
    }
}
