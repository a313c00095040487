/*
 * Each test starts a local BackendServer on port 8089 and logs a driver in, drives the app's
 * request classes against it, and stops the server afterwards. Callbacks are turned into
 * CompletableFutures so the test thread can wait for each reply.
 */
package app.remote.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.data.profile.Driver;
import app.model.ride.BookingHistory;
import app.model.ride.Ride;

import backend.BackendServer;

import com.seldatix.driver.Backend;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's API classes against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendApiTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private Driver driver;

    /**
     * Runs before each test: start the server, then log in with a phone number to get the driver
     * that later calls use.
     */
    @Before
    public void login() throws Exception {
        BackendServer.start(8089);
        driver = Backend.login(context, "55512345");
    }

    /**
     * Stops the server after each test so the next one starts on a fresh server.
     */
    @After
    public void stop() {
        BackendServer.stop();
    }

    /**
     * Posts the accepted status with coordinates for the booking and waits up to 10 seconds. Both
     * onFailure and onError complete the future exceptionally, so get then throws an
     * ExecutionException instead of returning.
     */
    private Ride accept(String bookingId) throws Exception {
        CompletableFuture<Ride> accepted = new CompletableFuture<>();
        new PostRequestApi(context).send(new JSONObject().put("booking_id", bookingId).put("status", "accepted")
                .put("latitude", 29.37).put("longitude", 47.97), new PostRequestApi.ResultCallback() {
            public void onFailure(Exception e) { accepted.completeExceptionally(e); }
            public void onError(Exception e) { accepted.completeExceptionally(e); }
            public void onSuccess(Ride ride) { accepted.complete(ride); }
        });
        return accepted.get(10, TimeUnit.SECONDS);
    }

    /**
     * After one ride is requested and accepted, page 1 of the history must hold exactly that
     * booking with status accepted and nextPage -1.
     */
    @Test
    public void historyPageParsesIntoBookingHistory() throws Exception {
        String bookingId = Backend.requestRide(driver);
        assertEquals(bookingId, accept(bookingId).getBookingId());

        CompletableFuture<BookingHistory> page = new CompletableFuture<>();
        new AccountApi(context).getBookingHistory(1, new AccountApi.AccountByIdCallback() {
            public void onFailure(Exception e) { page.completeExceptionally(e); }
            public void onError(Exception e) { page.completeExceptionally(e); }
            public void onSuccess(BookingHistory history) { page.complete(history); }
        });
        BookingHistory history = page.get(10, TimeUnit.SECONDS);
        assertEquals(-1, history.nextPage);
        assertEquals(1, history.bookings.size());
        assertEquals(bookingId, history.bookings.get(0).getBookingId());
        assertEquals("accepted", history.bookings.get(0).getStatus());
    }

    /**
     * Posts dropedOff straight after acceptance, which the server refuses, and expects onFailure
     * with a non-empty message.
     */
    @Test
    public void refusedRequestReachesOnFailureWithTheServersMessage() throws Exception {
        String bookingId = Backend.requestRide(driver);
        accept(bookingId);

        // Each callback records its name as a prefix, so the test can tell which path the reply
        // took.
        CompletableFuture<String> outcome = new CompletableFuture<>();
        new AccountApi(context).postBookingStatus(new JSONObject().put("booking_id", bookingId).put("status", "dropedOff")
                .put("latitude", 29.33).put("longitude", 48.08), new AccountApi.AccountInfoCallback() {
            public void onFailure(Exception e) { outcome.complete("failure:" + e.getMessage()); }
            public void onError(Exception e) { outcome.complete("error:" + e.getMessage()); }
            public void onSuccess(Ride ride) { outcome.complete("success:" + ride.getStatus()); }
        });
        String result = outcome.get(10, TimeUnit.SECONDS);
        // The result doubles as the assertion message, so a failing run shows, for example,
        // error:… or success:accepted.
        assertTrue(result, result.startsWith("failure:") && result.length() > "failure:".length());
    }
}
