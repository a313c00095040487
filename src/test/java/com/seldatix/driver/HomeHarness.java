package com.seldatix.driver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.data.profile.Driver;
import app.model.ride.Ride;
import app.remote.api.AccountApi;
import app.remote.api.UserApi;

import backend.BackendServer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.seldatix.driver.fragments.HomeFragment;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: the app started from its launcher with a stored login, as the host starts it,
 * against the backend, Firebase, Maps and location stand-ins.
 */
public abstract class HomeHarness {
    static final double LAT = 29.3697, LNG = 47.9783;

    final Application app = RuntimeEnvironment.getApplication();
    protected Driver driver;
    ActivityController<Home> controller;
    Home home;

    @Before
    public void device() throws Exception {
        providers(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // location on, high accuracy: GPS and network
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        BackendServer.start(8089);
    }

    @After
    public void stopBackend() throws Exception {
        BackendServer.stop();
        // The next test is a new start of the app, so Picasso starts afresh too: Robolectric drops
        // the messages its threads still had queued, and a load in flight would never finish.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        Picasso last = (Picasso) picasso.get(null);
        picasso.set(null, null);
        if (last != null) last.shutdown();
        // Utils keeps its last alert in a static field and shows no other while that one shows
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    /** Creates the content providers the manifest declares, as the host does when it starts the app (Robolectric's test runner leaves them out). */
    static void providers(Application app) throws Exception {
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /** A driver logs in, the phone has a fix, the app starts from Splash and Home verifies the driver. */
    Home startHome(String phone) throws Exception {
        driver = Backend.login(app, phone);
        return openHome();
    }

    Home openHome() {
        fix(LAT, LNG);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Robolectric.buildActivity(Splash.class).setup();
        controller = Robolectric.buildActivity(Home.class, shadowOf(app).getNextStartedActivity()).setup();
        home = controller.get();
        // verified: the position is written at launch once device_id is there
        waitFor(() -> snap("driverUpdateLocation/" + driver.getId()).hasChild("last_seen_time") || alert() != null);
        return home;
    }

    /** The driver's duty status on the server, as an earlier session left it. */
    void serverDuty(String status) throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        new UserApi(app).postUserStatus(new JSONObject().put("status", status), new UserApi.UserStatusCallback() {
            public void onFailure(Exception e) { done.completeExceptionally(e); }
            public void onError(Exception e) { done.completeExceptionally(e); }
            public void onSuccess(app.data.profile.DriverSession s) { done.complete(s); }
        });
        done.get(10, TimeUnit.SECONDS);
    }

    /** A fix, some seconds after the last one so that no location request drops it. */
    void fix(double lat, double lng) {
        idle(3000);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        idle(0);
    }

    protected HomeFragment homeFragment() {
        return (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    GoogleMap map() {
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) homeFragment().getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(map::set);
        idle(0);
        return map.get();
    }

    /** Lets the drawer's slide run to its end. */
    protected static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 40; i++) {
            idle(16);
            drawer.computeScroll();
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper (10 ms a round) until the condition holds; requests and downloads run on their own threads. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    static DataSnapshot snap(String path) {
        AtomicReference<DataSnapshot> value = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { value.set(snapshot); }
            public void onCancelled(DatabaseError error) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value.get();
    }

    static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle(0);
    }

    /** The message dialog now shown, if any. */
    static AlertDialog alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Presses OK on the message dialog now shown and returns its message. */
    static String confirm() {
        waitFor(() -> alert() != null);
        AlertDialog dialog = alert();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        return message;
    }

    static <T> T shown(Class<T> type) {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    final List<Intent> started = new ArrayList<>(), stopped = new ArrayList<>();

    /** Waits until the app has started (or stopped) a service of this type, and takes that start (stop). */
    Intent service(Class<?> type, boolean start) {
        List<Intent> seen = start ? started : stopped;
        waitFor(() -> {
            for (Intent i; (i = start ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null; ) {
                seen.add(i);
            }
            return seen.stream().anyMatch(i -> type.getName().equals(i.getComponent().getClassName()));
        });
        Intent found = seen.stream().filter(i -> type.getName().equals(i.getComponent().getClassName())).findFirst().get();
        seen.remove(found);
        return found;
    }

    /** The booking as the server has it. */
    protected Ride booking(String id) throws Exception {
        CompletableFuture<Ride> done = new CompletableFuture<>();
        new AccountApi(app).getBooking(new JSONObject().put("", id), new AccountApi.AccountInfoCallback() {
            public void onFailure(Exception e) { done.completeExceptionally(e); }
            public void onError(Exception e) { done.completeExceptionally(e); }
            public void onSuccess(Ride ride) { done.complete(ride); }
        });
        return done.get(10, TimeUnit.SECONDS);
    }

    /** Shows the dialog in a host that keeps its fragments, recreates the host as a rotation does, and returns the dialog the system restored. */
    @SuppressWarnings("unchecked")
    protected static <T extends DialogFragment> T recreated(T dialog) {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        dialog.show(host.get().getSupportFragmentManager(), "restored");
        idle(0);
        host.recreate();
        idle(0);
        return (T) host.get().getSupportFragmentManager().findFragmentByTag("restored");
    }

    Intent startedActivity() {
        idle(0);
        return shadowOf(app).getNextStartedActivity();
    }
}
