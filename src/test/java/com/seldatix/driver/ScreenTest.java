package com.seldatix.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.remote.api.AccountApi;
import app.remote.api.PostRequestApi;

import backend.BackendServer;

import java.lang.reflect.Proxy;
import java.util.List;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A logged-in driver on the backend stand-in, online (the sticky connectivity broadcast that
 * starts the screens' first fetch is sent, as the system does), on Home, whose drawer opens the
 * screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest extends HomeHarness {

    protected final Context context = RuntimeEnvironment.getApplication();
    protected Home host;

    @Before
    public void startApp() throws Exception {
        host = startHome("55512345");
    }

    /** Opens a screen from Home's drawer. */
    protected <T extends Fragment> T open(int entry) {
        host.findViewById(entry).performClick();
        idle();
        return newest();
    }

    /** The app's fragment shown last. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T newest() {
        List<Fragment> shown = host.getSupportFragmentManager().getFragments();
        for (int i = shown.size() - 1; ; i--) {
            if (shown.get(i).getClass().getName().startsWith("com.seldatix.driver.")) {
                return (T) shown.get(i);
            }
        }
    }

    /** The copy in the screen's place, made from the screen's saved state as the system re-creates it. */
    protected <T extends Fragment> T restored(Fragment screen, T copy) {
        FragmentManager fragments = screen.getParentFragmentManager();
        copy.setInitialSavedState(fragments.saveFragmentInstanceState(screen));
        if (copy instanceof DialogFragment) {
            fragments.beginTransaction().remove(screen).commitNow();
            ((DialogFragment) copy).showNow(fragments, screen.getTag());
        } else {
            fragments.beginTransaction().remove(screen).add(R.id.home_container, copy).commitNow();
        }
        idle();
        return copy;
    }

    /** The fragment the system makes when it re-creates one of this class. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T instantiate(Class<T> type) {
        return (T) host.getSupportFragmentManager().getFragmentFactory().instantiate(type.getClassLoader(), type.getName());
    }

    protected <T extends View> T view(Fragment screen, int id) {
        return screen.requireView().findViewById(id);
    }

    protected String text(Fragment screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    /** The message of the app's custom alert that is showing. */
    protected static String customAlert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString();
    }

    /** Picks a date in the date picker that is showing. */
    protected static void pick(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, and the clock, until the condition holds (requests answer on their own
     * threads, Picasso delivers in timed batches).
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        idle();
    }

    /**
     * A ride requested by a customer of the backend stand-in, accepted through the app's
     * PostRequestApi and moved on through AccountApi (arrived, pickedUp, dropedOff; "cancel" is
     * the driver's cancellation, "customerCancel" the customer's; "reject" declines the request).
     */
    protected String ride(String... steps) throws Exception {
        String id = Backend.requestRide(driver);
        JSONObject at = new JSONObject().put("booking_id", id).put("latitude", 29.37).put("longitude", 47.97);
        for (String step : steps) {
            if (step.equals("customerCancel")) {
                BackendServer.cancelByCustomer(id);
                continue;
            }
            CompletableFuture<Object> done = new CompletableFuture<>();
            JSONObject body = new JSONObject(at.toString());
            if (step.equals("accept") || step.equals("reject")) {
                new PostRequestApi(context).send(body.put("status", step + "ed"), callback(PostRequestApi.ResultCallback.class, done));
            } else if (step.equals("cancel")) {
                new AccountApi(context).cancelBooking(body.put("reason", "Vehicle problem"), callback(AccountApi.AccountPostCallback.class, done));
            } else {
                new AccountApi(context).postBookingStatus(body.put("status", step), callback(AccountApi.AccountInfoCallback.class, done));
            }
            done.get(10, TimeUnit.SECONDS);
        }
        return id;
    }

    /** A callback of the API classes that completes the future: onSuccess with its value, else failed. */
    @SuppressWarnings("unchecked")
    protected static <T> T callback(Class<T> type, CompletableFuture<Object> done) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("onSuccess")) done.complete(args[0]);
            else if (method.getDeclaringClass() == type) done.completeExceptionally((Exception) args[0]);
            return null;
        });
    }
}
