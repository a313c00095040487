package com.seldatix.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.keychain.KeyChainManager;

import backend.BackendServer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.mobile.app.core.auth.AccessToken;
import com.seldatix.driver.fragments.BookingHistoryFragment;
import com.seldatix.driver.fragments.HomeFragment;
import com.seldatix.driver.booking.BannerFragment;
import com.seldatix.driver.common.BookingRecord;
import com.seldatix.driver.login.CaptureMobileNumber;
import com.seldatix.driver.service.LocationServiceX;
import com.seldatix.driver.service.OnlineStatusService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 5: Home from the app's start with a stored login.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends HomeHarness {

    @Test
    public void homeShowsTheMapAtTheDriverAndRestoresDutyAfterVerification() throws Exception {
        // The server status is set before Home opens, so the switch is turned on by the
        // verification at launch rather than by a click.
        driver = Backend.login(app, "55510001");
        serverDuty("active");
        openHome();

        // map() asks the map fragment for its GoogleMap and idles until the callback has set it.
        GoogleMap map = map();
        assertTrue(map.isMyLocationEnabled());
        assertEquals(new LatLng(LAT, LNG), map.getCameraPosition().target);
        assertEquals("active", KeyChainManager.getDriverDetails(app).getStatus());
        CompoundButton duty = home.findViewById(R.id.start_end_duty);
        assertTrue(duty.isChecked());
        assertEquals(home.getString(R.string.online), duty.getText().toString());
        // The harness's service() waits for the start, and fails through waitFor's assertion if
        // the service was never started.
        service(OnlineStatusService.class, true);
    }

    @Test
    public void aRefusedTokenLogsOut() throws Exception {
        driver = Backend.login(app, "55510002");
        // The token is replaced after login, so the verification at launch is refused; openHome's
        // wait ends on the alert instead of the position write.
        KeyChainManager.setAccessToken(app, new AccessToken("refused"));
        openHome();

        // Pressing OK on the alert is what leads to the checks below: the login screen is started,
        // the stored driver is cleared and Home finishes.
        assertTrue(confirm().startsWith("Unauthorized"));
        assertEquals(CaptureMobileNumber.class.getName(), startedActivity().getComponent().getClassName());
        assertNull(KeyChainManager.getDriverDetails(app));
        assertTrue(home.isFinishing());
    }

    @Test
    public void dutySwitchSetsTheStatusEverywhere() throws Exception {
        startHome("55510003");
        List<Boolean> told = new ArrayList<>();
        // The tracker is expected to report exactly two changes, true and then false, one for each
        // change of the switch.
        TDriverAppManager.getLifecycleTracker().addListener(told::add);
        CompoundButton duty = home.findViewById(R.id.start_end_duty);

        duty.setChecked(true);
        waitFor(() -> "active".equals(snap("driverUpdateLocation/" + driver.getId() + "/status").getValue()));
        service(OnlineStatusService.class, true);
        duty.setChecked(false);
        waitFor(() -> "inactive".equals(snap("driverUpdateLocation/" + driver.getId() + "/status").getValue()));
        // The stop is taken from the harness's stopped list, which is kept apart from the started
        // list used above.
        service(OnlineStatusService.class, false);
        waitFor(() -> told.size() == 2);
        assertEquals(List.of(true, false), told);
    }

    @Test
    public void aFailedDutyRequestFlipsTheSwitchBackOnce() throws Exception {
        startHome("55510004");
        CompoundButton duty = home.findViewById(R.id.start_end_duty);
        // With the backend down, the duty request fails.
        BackendServer.stop();

        duty.setChecked(true);
        waitFor(() -> !duty.isChecked());
        // Three more simulated seconds check that the switch stays off. Flipping it back must not
        // trigger another request that turns it on again.
        idle(3000);
        assertFalse(duty.isChecked());
        // No status reaches the database, because the request failed before anything was written.
        assertNull(snap("driverUpdateLocation/" + driver.getId() + "/status").getValue());
    }

    @Test
    public void fixesBecomeLocUpdatesAndPresenceUnderTheDriversNode() throws Exception {
        startHome("55510005");
        String node = "driverUpdateLocation/" + driver.getId();
        // LAT is boxed to a Double for assertEquals(Object, Object), so the stored value must come
        // back as a Double of the same value.
        assertEquals(LAT, snap(node + "/latitude").getValue());
        assertEquals(LNG, snap(node + "/longitude").getValue());
        assertTrue(snap(node).hasChild("last_seen_date") && snap(node).hasChild("last_seen_time"));

        // With LocationServiceX created, the next fix is also broadcast as "loc_update" with
        // string extras; 29.40 arrives as "29.4", which is Double.toString's form.
        Robolectric.buildService(LocationServiceX.class).create();
        fix(29.40, 47.99);
        Intent update = lastBroadcast("loc_update");
        assertEquals("29.4", update.getStringExtra("lat"));
        assertEquals("47.99", update.getStringExtra("lon"));
        // The recenter button moves the camera to the newest fix, not back to the launch position.
        home.findViewById(R.id.my_location_enabled_imgbtn).performClick();
        assertEquals(new LatLng(29.40, 47.99), map().getCameraPosition().target);
        // The database copy of this fix is checked only after two more simulated seconds, because
        // it is not written at once.
        idle(2000);
        assertEquals(29.40, snap(node + "/latitude").getValue());

        // With OnlineStatusService created, the fix is in the database as soon as fix() has run
        // its trailing idle(0).
        Robolectric.buildService(OnlineStatusService.class).create();
        fix(29.41, 48.01);
        assertEquals(29.41, snap(node + "/latitude").getValue());
        assertEquals(48.01, snap(node + "/longitude").getValue());
    }

    @Test
    public void theOnlineServiceWritesNoFixOnceDestroyed() throws Exception {
        startHome("55516001");
        // The service is created and destroyed at once, so the fix below must leave the launch
        // latitude in place.
        Robolectric.buildService(OnlineStatusService.class).create().destroy();
        fix(29.41, 48.01);
        assertEquals(LAT, snap("driverUpdateLocation/" + driver.getId() + "/latitude").getValue());
    }

    @Test
    public void anotherDevicesIdStopsTheServicesAndLogsOut() throws Exception {
        startHome("55510006");
        String node = "driverUpdateLocation/" + driver.getId();
        // "device-1" is the ANDROID_ID the harness puts in the secure settings.
        assertEquals("device-1", snap(node + "/device_id").getValue());

        // A different id written from outside stops both services and shows device_changed_msg_fb;
        // confirming it opens the login screen.
        write(node + "/device_id", "device-2");
        service(LocationServiceX.class, false);
        service(OnlineStatusService.class, false);
        assertEquals(home.getString(R.string.device_changed_msg_fb), confirm());
        assertEquals(CaptureMobileNumber.class.getName(), startedActivity().getComponent().getClassName());
    }

    @Test
    public void theDeviceIdIsComparedIgnoringCaseAndAnEmptyIdChangesNothing() throws Exception {
        startHome("55510007");
        String node = "driverUpdateLocation/" + driver.getId();
        // "DEVICE-1" matches "device-1" once case is ignored, and the null write removes the
        // child. Neither may log out, so no activity is started and Home keeps running.
        write(node + "/device_id", "DEVICE-1");
        write(node + "/device_id", null);
        idle(1000);
        assertNull(startedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void aRequestInTheBackgroundBringsHomeForwardOrOpensSplash() throws Exception {
        startHome("55510008");
        // A cached process makes the app look as if it were in the background; Home is also paused
        // and stopped, and the service is created to take the request.
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        controller.pause().stop();
        Robolectric.buildService(OnlineStatusService.class).create();

        Backend.requestRide(driver);
        // The request starts the BringToFG trampoline, which brings the existing Home forward with
        // REORDER_TO_FRONT and finishes itself.
        Intent bring = startedActivity();
        assertEquals(BringToFG.class.getName(), bring.getComponent().getClassName());
        BringToFG trampoline = Robolectric.buildActivity(BringToFG.class, bring).setup().get();
        Intent front = startedActivity();
        assertEquals(Home.class.getName(), front.getComponent().getClassName());
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(trampoline.isFinishing());

        // Once Home is destroyed there is nothing to bring forward, so the same request opens
        // Splash instead.
        controller.destroy();
        Backend.requestRide(driver);
        assertEquals(Splash.class.getName(), startedActivity().getComponent().getClassName());
    }

    @Test
    public void aBannerShowsWithItsCountdownUntilOkAndNotAgain() throws Exception {
        startHome("55510009");
        write("banner_node/banner", Map.of("url", "http://localhost:8089/images/banner.png", "display_time", "30"));
        waitFor(() -> banner() != null && banner().getView() != null);
        BannerFragment banner = banner();
        assertNotNull(((ImageView) banner.getView().findViewById(R.id.banner_image)).getDrawable());
        idle(1000);
        // One second after a 30-second countdown the text reads 0:29; the pattern allows any 0:2x
        // so that a tick of delay still passes.
        assertTrue(((TextView) banner.getView().findViewById(R.id.progress_txt)).getText().toString().matches("0:2\\d"));

        banner.getView().findViewById(R.id.ok_button).performClick();
        idle(0);
        assertNull(banner());
        // OK records the viewer under viewed_by/<driver id>/driver_name.
        assertEquals(driver.getFullName().getFullName(), snap("banner_node/viewed_by/" + driver.getId() + "/driver_name").getValue());
        // Changing display_time fires the banner node again. Fifty rounds of idle and 20 ms real
        // sleep give the listener and any download time to run, and the banner must still not
        // return for a driver who has already viewed it.
        write("banner_node/banner/display_time", "20");
        for (int i = 0; i < 50; i++) {
            idle(0);
            Thread.sleep(20);
        }
        assertNull(banner());
        write("banner_node", null);   // the database stand-in outlives the test: later drivers see no banner
    }

    @Test
    public void aClosedBannerIsToldNothingOfALaterPopup() throws Exception {
        startHome("55510014");
        List<String> heard = new ArrayList<>();
        // The banner is built directly with a 1×1 bitmap so that its listener can be observed
        // without a download.
        BannerFragment banner = new BannerFragment(home, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), "30", driver,
                new BannerFragment.BannerListener() {
                    public void onAccepted() { heard.add("accepted"); }
                    public void onTimeout() { heard.add("timeout"); }
                });
        banner.show(home.getSupportFragmentManager(), "");
        idle(0);
        banner.getView().findViewById(R.id.ok_button).performClick();
        idle(0);
        // After OK, the popup broadcast must reach neither callback, so only "accepted" is heard.
        app.sendBroadcast(new Intent("BOOKING_ACCEPT_POPUP_VISIBLE"));
        idle(0);
        assertEquals(List.of("accepted"), heard);
    }

    @Test
    public void aBannerRecreatedWithTheScreenFindsItsViews() {
        // The restored banner is made by the system without the constructor's arguments, yet it
        // still finds its views and has its countdown text GONE.
        BannerFragment banner = recreated(new BannerFragment(app, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), "30", null, null));
        assertEquals(View.GONE, banner.getView().findViewById(R.id.progress_txt).getVisibility());
    }

    @Test
    public void hotAreasAreCirclesOnTheMap() throws Exception {
        startHome("55510010");
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // A window from the current hour to the same hour covers that hour. The fill comes from
        // the eight-digit "#55FF0000" and the six-digit stroke comes out with full alpha.
        write("hot_area", Map.of("souq", zone(hour, hour)));
        List<Circle> circles = map().getCircles();
        assertEquals(1, circles.size());
        assertEquals(new LatLng(29.37, 47.98), circles.get(0).getCenter());
        assertEquals(500.0, circles.get(0).getRadius(), 0);
        assertEquals(0x55FF0000, circles.get(0).getFillColor());
        assertEquals(0xFFFF0000, circles.get(0).getStrokeColor());
    }

    @Test
    public void aHotAreaIsDrawnOnlyWithinAWindowWhoseHoursIncludeTheHour() throws Exception {
        startHome("55510011");
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Only "ends" covers the hour. At 10, "before" is 8–9, "after" is 11–12 and "backwards" is
        // 10–9 with its start after its end, while "ends" is 9–10.
        write("hot_area", Map.of("before", zone(hour - 2, hour - 1), "after", zone(hour + 1, hour + 2),
                "backwards", zone(hour, hour - 1), "ends", zone(hour - 1, hour)));
        assertEquals(1, map().getCircles().size());
    }

    @Test
    public void theDrawerListsTheScreensAndHostsThemInTheContainer() throws Exception {
        startHome("55510012");
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        homeFragment().getView().findViewById(R.id.drawer_icon).performClick();
        // settle() runs 40 frames of 16 ms so that the slide completes.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        List<String> entries = new ArrayList<>();
        // The expected order of the eight drawer entries follows the order of these ids.
        for (int id : new int[]{R.id.drawer_history, R.id.drawer_report, R.id.drawer_statistics, R.id.drawer_rewards,
                R.id.drawer_settings, R.id.drawer_privacy, R.id.drawer_about, R.id.drawer_profile}) {
            entries.add(((TextView) home.findViewById(id)).getText().toString());
        }
        assertEquals(List.of("Booking history", "Report", "Statistics", "Rewards", "Settings", "Privacy policy",
                "About", "Profile"), entries);

        Fragment map = homeFragment();
        // A drawer entry closes the drawer and adds its screen to home_container. The map fragment
        // is hidden, not removed.
        home.findViewById(R.id.drawer_history).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        Fragment screen = home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        assertTrue(screen instanceof BookingHistoryFragment && map.isHidden());
        home.onMenuClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // onClose removes the screen and shows the map fragment again, which is checked after a
        // simulated second.
        home.onClose();
        idle(1000);
        assertFalse(screen.isAdded() || map.isHidden());
    }

    @Test
    public void homeRecordsForegroundBackgroundOnlineAndOfflineSeconds() throws Exception {
        startHome("55510013");
        ((CompoundButton) home.findViewById(R.id.start_end_duty)).setChecked(true);
        waitFor(() -> "active".equals(snap("driverUpdateLocation/" + driver.getId() + "/status").getValue()));
        // After one on-duty minute in front, today's record has at least 60 in label and positive
        // values in address and phone.
        idle(60_000);
        BookingRecord row = lastRecord();
        assertTrue(Integer.parseInt(row.getLabel()) >= 60);
        assertTrue(Integer.parseInt(row.getAddress()) > 0 && Integer.parseInt(row.getPhone()) > 0);

        // another screen of the app is created; going off duty still reaches the records
        Robolectric.buildActivity(BringToFG.class).create();
        ((CompoundButton) home.findViewById(R.id.start_end_duty)).setChecked(false);
        // Off duty, the address counter stops: two reads a minute apart are equal.
        waitFor(() -> "inactive".equals(snap("driverUpdateLocation/" + driver.getId() + "/status").getValue()));
        idle(60_000);
        String online = lastRecord().getAddress();
        idle(60_000);
        assertEquals(online, lastRecord().getAddress());

        // Once paused, the minute is counted in both title and photoUrl, each reading exactly
        // "60".
        controller.pause();
        idle(60_000);
        row = lastRecord();
        assertEquals("60", row.getTitle());
        assertEquals("60", row.getPhotoUrl());
    }

    /** The drawer slides as frames are drawn. */
    private BookingRecord lastRecord() {
        // Rows are matched by stateName against today's date in yyyy-MM-dd form; the last row is
        // today's current one, and at least one must exist.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        List<BookingRecord> rows = Realm.getDefaultInstance().where(BookingRecord.class).equalTo("stateName", today).findAll();
        return rows.get(rows.size() - 1);
    }

    private static Map<String, Object> zone(int from, int to) {
        // The shape of a hot_area child: fill and stroke colours, centre, radius in metres, and
        // one window "w1" with from and to hours.
        return Map.of("color", "#55FF0000", "stroke", "#FF0000", "latitude", 29.37, "longitude", 47.98, "radius", 500,
                "window", Map.of("w1", Map.of("from", from, "to", to)));
    }

    private BannerFragment banner() {
        // Returns the first BannerFragment among Home's fragments, or null when none is added.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BannerFragment) {
                return (BannerFragment) fragment;
            }
        }
        return null;
    }

    private Intent lastBroadcast(String action) {
        // Scans every broadcast sent so far and keeps the latest with this action; returns null if
        // none matches.
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    @Test
    public void homeKeepsOneOfEachReceiverAndLocationRequestAndLeavesNoneAfterDestroy() throws Exception {
        startHome("55510021");
        LocationManager locations = app.getSystemService(LocationManager.class);
        // not high accuracy: each recenter checks the settings and starts fused updates
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
        View recenter = homeFragment().requireView().findViewById(R.id.my_location_enabled_imgbtn);
        recenter.performClick();
        idle(0);
        // The count after the first recenter is the baseline. A second recenter and two
        // pause/resume cycles must not add requests.
        int requests = shadowOf(locations).getLocationUpdateListeners().size();
        recenter.performClick();
        controller.pause().resume().pause().resume();
        idle(0);
        assertEquals(requests, shadowOf(locations).getLocationUpdateListeners().size());
        // Only receivers whose classes are HomeFragment or nested in it are counted, and exactly
        // three are expected while Home runs.
        assertEquals(3, shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver().getClass().getName().startsWith(HomeFragment.class.getName())).count());

        // A full teardown must leave no location requests and none of those receivers.
        controller.pause().stop().destroy();
        idle(0);
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
        assertEquals(0, shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver().getClass().getName().startsWith(HomeFragment.class.getName())).count());
        while (shadowOf(app).getNextStoppedService() != null) ;
        write("driverUpdateLocation/" + driver.getId() + "/device_id", "device-2");
        assertNull(shadowOf(app).getNextStoppedService());
    }
}
