/*
 * Runs the driver's home map screen. It tracks the driver's position, switches online duty with
 * the server, and takes an accepted ride from pickup through drop-off, payment and rating.
 * onCreateView wires the views and starts LocationServiceX, and onResume registers the receivers.
 * A connectivity broadcast that reports a connection reaches onConnectionFound, which calls
 * verifyUser on each reconnection until one call succeeds; that success restores a current ride or
 * the hot areas, writes the device id to Firebase, restores the duty switch and builds the
 * RideRequestManager once. Accepted rides go through handleBookingUpdate, which checks them
 * against the booking_dev node before showing the CustomerInfoCard, and the card's swipes call
 * updateBookingStatus, whose server reply replaces aBooking. Fields such as aBooking,
 * currentLatLng, driver and googleMap are shared by all these paths, and onDestroy undoes the
 * receivers, location updates, services and Firebase listeners started along the way.
 */
package com.seldatix.driver.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.maps.android.PolyUtil;
import com.seldatix.driver.R;
import com.seldatix.driver.TDriverAppManager;
import com.seldatix.driver.listeners.ActionCallback;
import com.seldatix.driver.customercard.CustomerInfoCard;
import com.seldatix.driver.common.GeoZone;
import com.seldatix.driver.common.Coordinates;
import com.seldatix.driver.common.SoundController;
import com.seldatix.driver.common.TimeWindow;
import com.seldatix.driver.common.model.StoredLocation;
import com.seldatix.driver.booking.BannerFragment;
import com.seldatix.driver.booking.BookingDetailFragment;
import com.seldatix.driver.booking.CancelBookingFragment;
import com.seldatix.driver.booking.RatingDialog;
import com.seldatix.driver.booking.TwoActionDialog;
import com.seldatix.driver.whatsapp.WhatsAppHelper;
import com.seldatix.driver.request.RideRequestManager;
import com.seldatix.driver.service.LocationServiceX;
import com.seldatix.driver.service.OnlineStatusService;
import com.seldatix.driver.service.UpdateLocationInBookingNodeService;

import app.remote.api.AccountApi;
import app.remote.api.UserApi;
import app.dialog.listener.ConfirmListener;
import app.dialog.listener.ChoiceListener;
import app.common.core.components.banner.BannerInfo;
import app.dialog.alert.MessageDialog;
import app.model.MessageResponse;
import app.model.ride.Customer;
import app.model.ride.Ride;
import app.data.profile.Driver;
import app.data.profile.DriverSession;
import model.place.Place;
import app.dialog.fragment.ChoiceDialogFragment;
import app.dialog.fragment.OptionDialog;
import app.keychain.KeyChainManager;
import app.logging.Logger;
import app.ui.Utils;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the map-ready, legacy LocationListener and Google API client callbacks. Only
 * onMapReady does real work; the other callbacks log or do nothing. The fragment has only a
 * constructor that takes an argument, and the ValidFragment lint check is suppressed for it, so
 * the callback is held in a field rather than restored from fragment arguments.
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment implements OnMapReadyCallback, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Created once, when null, in onCreateView, and put into the R.id.map container each time the
     * view is created, so a recreated view reuses the same map fragment and its pending
     * getMapAsync.
     */
    private SupportMapFragment mapFragment;
    /**
     * The dialog shown by showChargesCard. While it is showing, a second charges dialog is
     * refused, and BookingResultHandler dismisses it when the payment step reports back.
     */
    private TripChargesDialog chargesDialog;
    /**
     * Assigned in onCreateView and again in checkLocationProviders; onDestroy removes this
     * fragment from it as a location listener.
     */
    private LocationManager locationManager;
    private ImageView myLocationButton;
    /**
     * Created lazily in checkLocationPermission, before the settings check, because the completion
     * callback registers fused updates on it.
     */
    FusedLocationProviderClient fusedLocationClient = null;
    /**
     * The fused callback that is registered now. Each successful settings check removes the old
     * one before it registers a new one, so only one callback delivers positions, and onDestroy
     * removes it.
     */
    private LocationCallback fusedCallback;

    private ImageButton googleMapButton;
    private ImageButton wazeButton;
    private ImageView drawerIcon;
    private LinearLayout cardLayout;
    /**
     * Checked means online; its change listener in setupListeners turns every checked-state change
     * into a status request.
     */
    private SwitchCompat dutySwitch;
    /**
     * Built once, after verification, by createRequestQueue; releaseRequestManager releases it and
     * sets it to null, both on destroy and when the device id changes.
     */
    private RideRequestManager requestManager;
    /**
     * Stays true until verifyUser succeeds, so each onConnectionFound retries verification until
     * then and skips it afterwards.
     */
    private boolean needsVerification = true;

    /**
     * Defaults to true and is replaced from KeyChainManager in onCreateView; if that read throws,
     * it stays true. While true, locationReceiver ignores "loc_update" broadcasts.
     */
    private boolean testBuild = true;
    /**
     * Its queued callbacks are cleared with removeCallbacksAndMessages(null) whenever a booking
     * ends and on the end-trip, arrived and pickup-path events of the customer card.
     */
    private Handler handler = new Handler();

    /**
     * Extra bottom padding added to the card height in adjustCameraPadding; at 0 the map's bottom
     * padding equals the card height exactly.
     */
    private int mapPadding = 0;
    /**
     * Set in onPause and cleared at the end of onResume. While it is set, checkLocationPermission
     * does not start the system resolution dialog.
     */
    private boolean isPaused = false;
    /**
     * Makes sure createRequestQueue runs at most once, even when verifyUser succeeds more than
     * once.
     */
    private boolean createQueueOnce = true;
    /**
     * Set when the connection drops. On the next connection, if a booking exists, it is cleared
     * and the booking status is checked on the server once.
     */
    private boolean needsReconnectSync = false;
    /**
     * True only while revertDutySwitch toggles the switch, so that toggle does not send a status
     * request of its own.
     */
    private boolean revertingDuty = false;
    /**
     * Guards the three registerReceiver calls in onResume so that a later onResume does not
     * register a receiver twice. It is set true after the first onResume and is not reset.
     */
    private boolean receiversRegistered = false;

    /**
     * Flips the duty switch back after a failed status request; the listener sends nothing for it.
     */
    private final Runnable revertDutySwitch = new Runnable() {
        @Override
        public void run() {
            // Set before the toggle and cleared after it. CompoundButton calls its change listener
            // synchronously inside toggle, so the listener sees the flag and skips
            // setOnlineStatus.
            revertingDuty = true;
            dutySwitch.toggle();
            revertingDuty = false;
        }
    };

    /**
     * Watches this driver's device_id node. createDeviceListener builds it and
     * attachDeviceListener attaches it. It is detached when the device id no longer matches and in
     * onDestroy.
     */
    private ValueEventListener deviceIdVEL;
    /**
     * The value listeners held so that a repeated call and onDestroy can remove them.
     */
    private ValueEventListener restrictVEL, bannerVEL, hotAreasVEL;
    /**
     * Null until onMapReady delivers the map.
     */
    private GoogleMap googleMap;
    /**
     * Circles drawn for active hot areas. clearCircles removes them from the map when a customer
     * card is shown.
     */
    private ArrayList<Circle> heatCircles = new ArrayList<>();
    private RelativeLayout networkLayout;
    private TextView networkMsgText;
    /**
     * Non-null only while the cancel sound plays. It is released and reset 4.5 s after it starts,
     * so a call during playback plays nothing new.
     */
    SoundController cancelSound;
    /**
     * Loaded from KeyChainManager in onCreateView and reloaded after verifyUser stores the server
     * copy. Its id builds every driver-specific Firebase path.
     */
    private Driver driver;
    /**
     * The pickup marker of the current booking, kept so the picked-up branch of plotMarker can
     * remove it.
     */
    private Marker pickupMarker;
    /**
     * Set to TRUE when a booking is adopted or restored, and to FALSE on cancellations and on
     * failed requests that lead to logout.
     */
    Boolean bookingActive;


    /**
     * The callback is used for logout, opening the drawer and reporting a closed booking; every
     * use checks it for null first.
     */
    @SuppressLint("ValidFragment")
    public HomeFragment(ActionCallback callback) {
        this.callback = callback;
    }

    /**
     * Chooses a legacy provider and seeds currentLatLng from that provider's last known position.
     * If both providers are off, or the location mode is not high accuracy, it hands over to
     * checkLocationPermission instead, which asks Play services to satisfy the settings. The
     * network provider wins when both are on. Updates are requested every 1 ms and 1 m, but
     * onLocationChanged ignores them. Any exception, including a SecurityException when permission
     * is missing, is only printed.
     */
    @SuppressLint("MissingPermission")
    private void checkLocationProviders() {
        try {

            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With no provider on there is nothing to register, so only the Play services settings
            // check runs, which can prompt the user to turn location on.
            if (!gpsEnabled && !networkEnabled) {
                checkLocationPermission();

            } else {
                // Battery-saving, sensors-only and off modes all count as not enabled, so even
                // with a provider on, the settings check runs in place of a legacy registration.
                if (!isLocationModeEnabled()) {
                    checkLocationPermission();
                    return;

                }


                // The network provider is preferred; GPS is used only when the network provider is
                // off.
                if (networkEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1, 1, this);
                    Logger.logTag("Network", "Network Enabled");
                    String message;
                    if (locationManager == null)
                        return;

                    // getLastKnownLocation may return null when the provider has no cached
                    // position; currentLatLng then keeps its earlier value, which may still be
                    // null.
                    Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                        message = "LOCATION FOUND NETWORK_PROVIDER";
                    } else {
                        message = "LOCATION NOT FOUND in NETWORK_PROVIDER";
                    }
                    Logger.log(message);

                } else if (gpsEnabled) {
                    // Reached only when the network provider is off and GPS is on.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 1, this);
                    Logger.logTag("GPS", "GPS Enabled");
                    String message;
                    if (locationManager == null)
                        return;

                    Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                        message = "LOCATION FOUND GPS_PROVIDER";
                    } else {
                        message = "LOCATION NOT FOUND in GPS_PROVIDER";
                    }
                    Logger.log(message);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Maps the secure LOCATION_MODE setting to a yes or no. Only battery saving, sensors only and
     * off give false; high accuracy, any other value and a missing setting all give true.
     */
    private boolean isLocationModeEnabled() {
        boolean mode;
        try {

            int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            switch (locationMode) {
                case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                    mode = true;
                    break;
                case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                    mode = false;
                    break;
                case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                    mode = false;
                    break;
                case Settings.Secure.LOCATION_MODE_OFF:
                    mode = false;
                    break;
                default:
                    mode = true;
                    break;
            }

        } catch (Settings.SettingNotFoundException e) {
            mode = true;
            e.printStackTrace();
        }
        return mode;

    }


    /**
     * Created lazily in onResume; it receives "loc_update" broadcasts that carry "lat" and "lon"
     * string extras.
     */
    private BroadcastReceiver locationReceiver;
    /**
     * The driver's latest position, shared by the map camera, the status requests, the range check
     * and the request queue. It is null until the first position arrives, and it is written by
     * checkLocationProviders, the fused callback and locationReceiver.
     */
    private LatLng currentLatLng;
    /**
     * Assigned from each broadcast position in locationReceiver.
     */
    private LatLng lastLatLng = null;

    @Override
    public void onPause() {
        super.onPause();
        Logger.log("onPause IN HomeFragment");
        // Read by the settings-check callback, so a resolution dialog is not started while the
        // fragment is paused.
        isPaused = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.log("onConnectionFailed");
    }

    /**
     * Only logs the request and result codes; nothing here reacts to the result of the resolution
     * dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("ZHNT onActivityResult HomeFragment requestCode: " + requestCode + ", resultCode: " + resultCode);
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.log("onConnected IN " + bundle);
    }

    /**
     * The attached context is kept and used throughout the class for services, receivers, dialogs
     * and activity casts, so most methods need the fragment to be attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    Context context;

    /**
     * The four travelled-path strings are sent with the pickedUp and dropedOff status requests.
     * The till-pickup pair comes from the customer card, the full pair from fetchTravelledPath and
     * submitDropOff.
     */
    private String travelledPathFb;
    private String travelledPathLocal;
    private String travelledPathTillPickupLocal;
    private String travelledPathTillPickupFb;
    /**
     * The destination-changed dialog, kept so that only one is on screen at a time and so that
     * booking cleanup can dismiss it.
     */
    private MessageDialog locationChangeDialog;
    private CancelBookingFragment cancelBookingFragment;

    /**
     * Opened in onCreateView and used for the stored path points of the booking.
     */
    private Realm realm;
    /**
     * The call-options dialog, kept so its own buttons and the booking cleanup can dismiss it.
     */
    private OptionDialog optionDialog;
    /**
     * The booking in progress, or null when the driver is free. Its presence decides whether hot
     * areas are drawn, whether the banner shows at once and whether a reconnect triggers a status
     * check.
     */
    Ride aBooking;
    /**
     * The latest banner from Firebase. It is cleared once the driver accepts the banner, so a
     * later rating skip does not show it again.
     */
    private BannerInfo bannerInfo;


    /**
     * Legacy provider updates requested in checkLocationProviders arrive here and are dropped.
     * Positions come instead from last-known readings, the fused callback and locationReceiver.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }


    /**
     * Returns before the location layer and the style are set when neither fine nor coarse
     * location permission is granted. Otherwise the minimum zoom is 10, the camera animates to
     * currentLatLng at zoom 13 only if a position is already known, and the raw map style resource
     * is applied last.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(true);

        googleMap.setMinZoomPreference(10);

        if (currentLatLng != null) {
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(currentLatLng);
            builder.zoom(13);

            CameraPosition cameraPosition = builder.build();

            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.driver_map_confogration));
    }

    /**
     * Zones read from the hot_area node; each change replaces the whole list before it is drawn.
     */
    private ArrayList<GeoZone> heatAreas = new ArrayList<>();
    /**
     * False by default, so arrival is allowed at any distance until restrict_reach_action sets
     * should_restrict.
     */
    private boolean shouldRestrict = false;
    /**
     * Maximum distance in metres from the pickup origin for the arrived swipe; 1000 until the
     * res_dis_in_meter value arrives.
     */
    private int restrictDistanceMeters = 1000;

    /**
     * Draws the marker for the booking's current status. Pending, accepted and arrived add a
     * pickup marker. PickedUp clears the map and adds a destination marker, or, with no
     * destination, only removes the pickup marker. Any other status draws nothing. A null booking
     * or status throws inside the try and is only printed.
     */
    private void plotMarker() {
        Logger.log("MBG plotMarker IN");
        try {

            // For pending, accepted and arrived, the marker goes on the pickup origin and is kept
            // in pickupMarker.
            if (aBooking.getStatus().equalsIgnoreCase(BookingStatus.pending.toString()) || aBooking.getStatus().equalsIgnoreCase(BookingStatus.accepted.toString()) || aBooking.getStatus().equalsIgnoreCase(BookingStatus.arrived.toString())) {

                LatLng origin = aBooking.getOrigin().getLatLng();

                pickupMarker = googleMap.addMarker(new MarkerOptions()
                        .position(origin)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.cust_pic_location))
                );

                Logger.log("MBG CUST MARKER PLOTTED");

            } else if (aBooking.getStatus().equalsIgnoreCase(BookingStatus.pickedUp.toString())) {
                LatLng destination;
                // The destination marker is not stored in any field. Only pickupMarker can be
                // removed later.
                if (aBooking.getDestination() != null && aBooking.getDestination().getLatLng() != null) {

                    // clear() removes every marker and circle from the map, including the pickup
                    // marker and any hot-area circles.
                    googleMap.clear();
                    destination = aBooking.getDestination().getLatLng();
                    googleMap.addMarker(new MarkerOptions()
                            .position(destination)
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.destination_location_icn)));

                    Logger.log("MBG DEST MARKER PLOTTED");

                } else {
                    // Reached when a picked-up booking has no destination; the map is cleared only
                    // if a pickup marker was still recorded.
                    Logger.log("MBG DEST MARKER PLOTTED " + (pickupMarker != null));
                    if (pickupMarker != null) {

                        pickupMarker.remove();
                        pickupMarker = null;
                        Logger.log("MBG CUST MARKER REMOVED");
                        googleMap.clear();
                    }
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates to the current position at zoom 13 when both the map and a position exist. It then
     * reruns provider selection and, 2 s later, writes whatever currentLatLng holds to Firebase,
     * which can include a position that the fused callback delivered in the meantime.
     */
    private void recenterMap() {
        if (googleMap != null && currentLatLng != null) {
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(new LatLng(currentLatLng.latitude, currentLatLng.longitude));
            builder.zoom(13);

            CameraPosition cameraPosition = builder.build();

            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        try {

            checkLocationProviders();

            // If currentLatLng is still null after the delay, reading its latitude inside
            // updateLocationInFirebase's data callback throws and is caught, so nothing is
            // written.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    updateLocationInFirebase(currentLatLng);
                }
            }, 2000);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Great-circle distance by the spherical law of cosines: the central angle in degrees times 60
     * × 1.1515 = 69.09 miles per degree. For example, two points one degree of latitude apart on
     * one meridian give 69.09 miles. It is used only for the log lines in isWithinPickupRange.
     */
    private double distanceMiles(double fromLat, double fromLon, double toLat, double toLon) {
        return toDegrees(Math.acos(Math.sin(toRadians(fromLat)) * Math.sin(toRadians(toLat))
                + Math.cos(toRadians(fromLat)) * Math.cos(toRadians(toLat)) * Math.cos(toRadians(fromLon - toLon)))) * 60.0 * 1.1515;
    }

    /**
     * Degree and radian helpers for distanceMiles; for example, 180 degrees becomes π and π
     * becomes 180 degrees.
     */
    private double toRadians(double degrees) {
        return (degrees * Math.PI) / (180);
    }

    private double toDegrees(double radians) {
        return (radians * 180) / (Math.PI);
    }

    /**
     * Removes each drawn hot-area circle from the map; called when a customer card appears so the
     * zones do not show during a booking.
     */
    private void clearCircles() {
        try {
            for (Circle c : heatCircles) {
                c.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns at once when there is no network. Otherwise it reads driverUpdateLocation/<driver
     * id> once and, inside the read callback, writes latitude, longitude and last-seen date and
     * time with updateChildren, so other children of the node keep their values.
     */
    private void updateLocationInFirebase(LatLng latLng) {
        Logger.log("FLO updateLocationFirebaseDriverList IN");
        if (!Utils.isNetworkConnected(context, false))
            return;

        try {
            final DatabaseReference locationRef = FirebaseDatabase.getInstance().getReference("driverUpdateLocation/" + driver.getId());
            // Captured as final for the asynchronous callback. A null value makes the write throw
            // inside onDataChange, where it is caught and printed.
            final LatLng finalLatLng = latLng;
            locationRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Logger.log("FLO onCancelled updateLocationFirebaseDriverList " + databaseError);
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        // only update drivers whose node still carries a device id
                        if (dataSnapshot.hasChild("device_id")) {
                            Map<String, Object> result = new HashMap<>();
                            result.put("latitude", finalLatLng.latitude);
                            result.put("longitude", finalLatLng.longitude);
                            result.put("last_seen_date", Utils.getCurrentDate());
                            result.put("last_seen_time", Utils.getCurrentTime());
                            locationRef.updateChildren(result);

                            Logger.log("FLO Firebase UPDATED In updateLiveLocation");
                        } else {
                            Logger.warn("Driver maybe Suspended, Rejected or Force logout , no need to update !!");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log("Exception In updateLiveLocation While Updating FireBase  " + ex.toString());
        }
    }

    /**
     * Sends the duty state to the server behind a progress dialog. onFailure asks the user to
     * confirm and then logs out. onError flips the switch back on the UI thread and shows the
     * message. onSuccess tells the lifecycle tracker, mirrors the status into Firebase, relabels
     * the switch on the UI thread and starts or stops OnlineStatusService.
     */
    private void setOnlineStatus(final boolean fStatus) {
        final ProgressDialog progressDialog = Utils.showProgressDialog(getActivity(), getString(R.string.sending_req), getString(R.string.wait));
        UserApi driverController = new UserApi(context);

        final JSONObject param = new JSONObject();
        try {

            // true maps to "active" and false to "inactive", the same strings that
            // restoreDutyState reads back from the driver profile.
            param.put("status", fStatus ? "active" : "inactive");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // postUserStatus returning false means the request was not sent, so none of the callbacks
        // below will run for it.
        if (!driverController.postUserStatus(param, new UserApi.UserStatusCallback() {
            @Override
            public void onFailure(Exception e) {
                // A failure leaves the switch in its new position; the confirm dialog leads to
                // logout.
                Utils.showConfirmDialogOnMainThread(context, false, e.getMessage(), new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (callback != null)
                            callback.onLogout();
                    }
                });
                progressDialog.dismiss();
            }

            @Override
            public void onError(Exception e) {

                progressDialog.dismiss();
                try {
                    // The switch is reverted on the UI thread, without a request for the previous
                    // state.
                    dutySwitch.post(revertDutySwitch);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Utils.showAlert(context, e.getMessage());
                e.printStackTrace();

            }

            @Override
            public void onSuccess(DriverSession driverSession) {

                progressDialog.dismiss();

                Logger.log("onlineSession " + driverSession.onlineSessionId);

                // The tracker and Firebase are updated only after the server accepted the new
                // state, so both follow the server and not the raw switch.
                TDriverAppManager.getLifecycleTracker().onToggle(fStatus);
                updateDriverStatusFirebase(fStatus);
                dutySwitch.post(new Runnable() {
                    @Override
                    public void run() {
                        dutySwitch.setText(fStatus ? R.string.online : R.string.offline);
                    }
                });
                // OnlineStatusService runs only while the driver is online; going offline stops
                // it.
                if (fStatus) {
                    startOnlineService();
                } else {
                    stopOnlineService();
                }
            }
        })) {
            progressDialog.dismiss();
            try {
                // The request could not be sent, so the switch is flipped back, as in onError.
                revertDutySwitch.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes only the status child with updateChildren, so the device id and coordinates in the
     * same node keep their values. No completion listener is attached, so a failed write goes
     * unnoticed here.
     */
    private void updateDriverStatusFirebase(boolean fStatus) {
        try {
            final DatabaseReference locationRef = FirebaseDatabase.getInstance().getReference("driverUpdateLocation/" + driver.getId());

            Map<String, Object> result = new HashMap<>();
            result.put("status", fStatus ? "active" : "inactive");
            locationRef.updateChildren(result);

            Logger.log("Firebase UPDATED In updateLiveLocation");
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log("Exception In updateLiveLocation While Updating FireBase  " + ex.toString());
        }
    }

    /**
     * Sets the switch from the stored driver status. "active", in any letter case, checks it,
     * labels it online, starts OnlineStatusService and notifies the tracker. Any other value,
     * including a null status that throws inside the try, leaves the switch off and labelled
     * offline.
     */
    private void restoreDutyState() {
        try {
            Logger.log("aDriverSingleton.status " + driver.getStatus());
            if (driver.getStatus().equalsIgnoreCase("active")) {
                dutySwitch.setChecked(true);
                dutySwitch.setText(R.string.online);
                startOnlineService();
                TDriverAppManager.getLifecycleTracker().onToggle(true);
            } else if (driver.getStatus().equalsIgnoreCase("inactive")) {
                dutySwitch.setChecked(false);
                dutySwitch.setText(R.string.offline);
                TDriverAppManager.getLifecycleTracker().onToggle(false);
            } else {
                dutySwitch.setChecked(false);
                dutySwitch.setText(R.string.offline);
                TDriverAppManager.getLifecycleTracker().onToggle(false);
            }
        } catch (Exception e) {
            dutySwitch.setChecked(false);
            dutySwitch.setText(R.string.offline);
            TDriverAppManager.getLifecycleTracker().onToggle(false);
            e.printStackTrace();
        }
    }

    /**
     * Wires the duty switch, drawer icon, recentre button and the two navigation buttons; it runs
     * from onCreateView after the views are looked up, because each listener needs its view.
     */
    private void setupListeners() {

        dutySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // This fires for every change of the checked state, including setChecked calls
                // made in code. restoreDutyState and onRejected therefore each send another
                // online-status request; reverting after an error does not.
                if (!revertingDuty)
                    setOnlineStatus(isChecked);
            }
        });

        drawerIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.openDrawer();
                }
            }
        });

        // The recentre button also re-checks providers and pushes the position to Firebase through
        // recenterMap.
        myLocationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                recenterMap();
            }
        });

        // Builds a google.navigation URI only for accepted bookings, to the origin, and picked-up
        // bookings, to the destination. For example, an origin at 12.5, 77.6 gives
        // "google.navigation:q=12.5,77.6". Other statuses, arrived included, show an alert and
        // leave the URI empty, so no intent starts. Without a booking nothing happens.
        googleMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (aBooking != null) {

                    String uri = "";

                    if (aBooking.getStatus().equalsIgnoreCase(BookingStatus.accepted.toString())) {
                        Logger.log("latestLatLong TO ORIGIN " + currentLatLng + "," + aBooking.getOrigin().getLatLng());

                        uri = "google.navigation:q=" + aBooking.getOrigin().getLatitude() + "," + aBooking.getOrigin().getLongitude();

                    } else if (aBooking.getStatus().equalsIgnoreCase(BookingStatus.pickedUp.toString())) {

                        if (aBooking.getDestination() != null && aBooking.getDestination().getLatLng() != null) {
                            Logger.log("Destination Available ..");
                            uri = "google.navigation:q=" + aBooking.getDestination().getLatitude() + "," + aBooking.getDestination().getLongitude();
                        } else {
                            Utils.showCustomAlert(getActivity(), getString(R.string.destination_not_found_no_root_path), "", false);
                        }

                    } else {
                        Logger.log("navigateToGoogleMap NOTHING HAPPENED");
                        Utils.showCustomAlert(getActivity(), getString(R.string.destination_not_found_no_root_path), "", false);
                    }


                    // Without Google Maps installed the install prompt appears even when no URI
                    // was built; any failure to start the activity shows an error alert.
                    try {

                        if (isGoogleMapsInstalled()) {
                            if (!uri.equalsIgnoreCase("")) {
                                Uri gmmIntentUri = Uri.parse(uri);
                                Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                intent.setPackage("com.google.android.apps.maps");
                                startActivity(intent);
                            }
                        } else {
                            showGoogleMapsMissing();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.showCustomAlert(((Activity) context), context.getString(R.string.erroe_with_google_map), "", false);
                    }
                }

            }
        });

        wazeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String uri = "";

                if (aBooking.getStatus().equalsIgnoreCase(BookingStatus.accepted.toString())) {
                    Logger.log("latestLatLong TO ORIGIN " + currentLatLng + "," + aBooking.getOrigin().getLatLng());
                    uri = aBooking.getOrigin().getLatitude() + "," + aBooking.getOrigin().getLongitude();

                } else if (aBooking.getStatus().equalsIgnoreCase(BookingStatus.pickedUp.toString())) {
                    if (aBooking.getDestination() != null && aBooking.getDestination().getLatLng() != null) {
                        Logger.log("Destination Available ..");
                        uri = aBooking.getDestination().getLatitude() + "," + aBooking.getDestination().getLongitude();
                    } else {
                        Utils.showCustomAlert(getActivity(), getString(R.string.destination_not_found_no_root_path), "", false);
                    }
                } else {
                    Logger.log("navigateToGoogleMap NOTHING HAPPENED");
                    Utils.showCustomAlert(getActivity(), getString(R.string.destination_not_found_no_root_path), "", false);
                }


                try {

                    // When Waze is missing, or no activity handles the link, openWaze sends the
                    // driver to the store listing.
                    if (isWazeInstalled()) {
                        if (!uri.equalsIgnoreCase("")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://waze.com/ul?ll=" + uri));
                            startActivity(intent);
                        }
                    } else {
                        openWaze();
                    }

                } catch (ActivityNotFoundException e) {
                    openWaze();
                }
            }
        });
    }

    /**
     * Asks Play services whether the device settings satisfy a high-accuracy request with a 30 s
     * interval and a 5 s fastest interval. If they do and fine permission is granted, it registers
     * fused updates that store a position in currentLatLng. If the settings can be resolved, it
     * shows the system dialog with request code 2001. setAlwaysShow(true) asks for that dialog
     * without a "never" option.
     */
    private void checkLocationPermission() {

        Logger.log("checkPermission IN ");
        try {

            final LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);

            final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest);

            builder.setAlwaysShow(true);

            // The client is created, once, before the settings check because the completion
            // callback uses it.
            if (fusedLocationClient == null)
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

            final LocationSettingsRequest mLocationSettingsRequest = builder.build();

            SettingsClient settingsClient = LocationServices.getSettingsClient(context);
            settingsClient.checkLocationSettings(mLocationSettingsRequest);


            settingsClient.checkLocationSettings(mLocationSettingsRequest).addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                @Override
                public void onComplete(Task<LocationSettingsResponse> task) {
                    try {
                        LocationSettingsResponse response = task.getResult(ApiException.class);

                        // Without fine location permission the settings can pass and still no
                        // fused updates are registered.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                            // The callback of an earlier check is replaced, not added to.
                            if (fusedCallback != null)
                                fusedLocationClient.removeLocationUpdates(fusedCallback);
                            fusedLocationClient.requestLocationUpdates(locationRequest, fusedCallback = new LocationCallback() {

                                        @Override
                                        public void onLocationResult(LocationResult locationResult) {
                                            // Only the first location of each delivered batch is
                                            // stored; an empty batch leaves currentLatLng
                                            // unchanged.
                                            Iterator<Location> iterator = locationResult.getLocations().iterator();
                                            if (iterator.hasNext()) {
                                                Location location = iterator.next();
                                                currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                                            }
                                        }
                                    }

                                , null);

                        }
                    } catch (ApiException exception) {
                        // Any other status code, such as settings that cannot be changed on this
                        // device, is dropped without a message.
                        if (exception.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                            // Location settings are not satisfied, but can be fixed by showing the user a dialog.
                            try {
                                // Not started while paused; the next onResume calls
                                // checkLocationProviders again, which can repeat the check.
                                if (isPaused)
                                    return;
                                ((ResolvableApiException) exception).startResolutionForResult(getActivity(), 2001);
                            } catch (IntentSender.SendIntentException | ClassCastException e) {
                                // Ignore the error.
                            }
                        }
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        Logger.log("onDestroy IN HomeFragment");
        super.onDestroy();

        // Undoes the registrations made in onResume. The connectivity receiver is guarded because
        // unregistering a receiver that was never registered throws.
        if (locationReceiver != null)
            context.unregisterReceiver(locationReceiver);

        if (locationProvidersReceiver != null)
            context.unregisterReceiver(locationProvidersReceiver);


        try {
            if (connectivityReceiver != null)
                context.unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stops the ride request queue and LocationServiceX before the location listeners and
        // Firebase listeners are detached.
        releaseRequestManager();
        stopLocationListenerService();

        // Both the legacy and the fused registrations are removed, because either may exist
        // depending on which path checkLocationProviders took.
        if (locationManager != null)
            locationManager.removeUpdates(this);
        if (fusedCallback != null)
            fusedLocationClient.removeLocationUpdates(fusedCallback);

        // Each listener is removed from the same path it was added to; a listener that was never
        // attached is null and skipped.
        removeValueListener("restrict_reach_action", restrictVEL);
        removeValueListener("banner_node/banner", bannerVEL);
        removeValueListener("hot_area", hotAreasVEL);
        if (deviceIdVEL != null)
            mFirebaseRef.removeEventListener(deviceIdVEL);
    }

    /**
     * Removal uses a new reference to the same path, which detaches the listener that was added
     * through an earlier reference to that path.
     */
    private void removeValueListener(String path, ValueEventListener listener) {
        if (listener != null)
            FirebaseDatabase.getInstance().getReference(path).removeEventListener(listener);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.log("onConnectionSuspended IN " + i);
    }

    @Override
    public void onDetach() {
        Logger.log("onDetach IN HomeFragment");
        super.onDetach();


    }

    /**
     * Posts a new booking status with the booking id and the current coordinates. Nothing is sent
     * without a known position or a booking. On success the returned ride replaces aBooking,
     * keeping the customer; the booking location service is started again with the new status; and
     * the card and marker are refreshed on the UI thread. A dropedOff reply opens the charges
     * dialog through updateUiOnStatus.
     */
    private void updateBookingStatus(BookingStatus responseStatus) {
        Logger.log("updateBookingStatus IN");
        if (currentLatLng == null) {
            Logger.log("LOCATION IS NOT AVAILABLE.");
            return;
        }

        if (aBooking == null)
            return;

        // The progress dialog is dismissed on every outcome: each callback, a request that was not
        // sent, and an exception while building the request.
        final ProgressDialog progressDialog = Utils.showProgressDialog(getActivity(), getString(R.string.sending_req), getString(R.string.wait));
        AccountApi bookingController = new AccountApi(context);


        try {
            JSONObject param = new JSONObject();
            param.put("booking_id", aBooking.getBookingId());
            param.put("latitude", currentLatLng.latitude);
            param.put("longitude", currentLatLng.longitude);
            param.put("status", responseStatus.toString());

            // A pickedUp request carries travelled_path_till_pickup_fb and
            // travelled_path_till_pickup, and a dropedOff request carries travelled_path_fb and
            // travelled_path. A missing or empty path is sent as an empty string, so the keys are
            // always present for those two statuses.
            if (responseStatus == BookingStatus.pickedUp) {
                if (travelledPathTillPickupFb != null && !travelledPathTillPickupFb.equalsIgnoreCase("")) {
                    param.put("travelled_path_till_pickup_fb", travelledPathTillPickupFb);
                } else {
                    param.put("travelled_path_till_pickup_fb", "");
                    Logger.log("travelled_path_till_pickup_fb NOT AVAILABLE");
                }

                if (travelledPathTillPickupLocal != null && !travelledPathTillPickupLocal.equalsIgnoreCase("")) {
                    param.put("travelled_path_till_pickup", travelledPathTillPickupLocal);
                } else {
                    param.put("travelled_path_till_pickup", "");
                    Logger.log("travelled_path_till_pickup NOT AVAILABLE");
                }
            }

            if (responseStatus == BookingStatus.dropedOff) {

                if (travelledPathFb != null && !travelledPathFb.equalsIgnoreCase("")) {
                    param.put("travelled_path_fb", travelledPathFb);
                } else {
                    param.put("travelled_path_fb", "");
                    Logger.log("travelled_path_fb NOT AVAILABLE");
                }


                if (travelledPathLocal != null && !travelledPathLocal.equalsIgnoreCase("")) {
                    param.put("travelled_path", travelledPathLocal);
                } else {
                    param.put("travelled_path", "");
                    Logger.log("travelled_path NOT AVAILABLE");
                }
            }

            // postBookingStatus returning false means the request was not sent, and only the
            // progress dialog needs closing.
            if (!bookingController.postBookingStatus(param, new AccountApi.AccountInfoCallback() {
                @Override
                public void onFailure(Exception exc) {
                    // A failure marks the booking inactive and logs out after the user confirms.
                    bookingActive = Boolean.FALSE;
                    Utils.showConfirmDialogOnMainThread(context, false, exc.getMessage(), new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            if (callback != null) {
                                callback.onLogout();
                            }
                        }
                    });

                    progressDialog.dismiss();
                }

                // An error only shows the message; aBooking keeps its old status, so the same
                // swipe action can be made again.
                @Override
                public void onError(Exception e) {
                    progressDialog.dismiss();
                    Utils.showAlert(context, e.getMessage());
                    e.printStackTrace();
                }

                @Override
                public void onSuccess(final Ride responseBooking) {

                    // The reply may arrive off the UI thread, so only model and service work
                    // happens here and the view work is posted to the UI thread below.
                    replaceBooking(responseBooking);

                    // Starting the service again with the new status delivers a new intent to the
                    // running service, carrying the updated BOOKING_STATUS extra.
                    startBookingLocationService();

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUiOnStatus();

                            plotMarker();
                        }
                    });


                    progressDialog.dismiss();
                }
            })) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }


    ActionCallback callback;


    /**
     * Copies the customer from the current booking onto the server reply before the swap, so the
     * card keeps showing the customer. aBooking must be non-null here, which updateBookingStatus
     * checks before it sends.
     */
    private void replaceBooking(Ride responseBooking) {
        responseBooking.setCustomer(aBooking.getCustomer());
        aBooking = responseBooking;

    }

    /**
     * Deletes every stored location of every booking in one transaction. It runs only in the
     * dropedOff branch of updateUiOnStatus, after submitDropOff has already encoded the points
     * into travelledPathLocal.
     */
    private void clearRealmLocations() {
        try {
            realm.beginTransaction();
            realm.delete(StoredLocation.class);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the booking details as a dialog fragment. A completed swipe in it opens the cancel
     * form, and the fragment is kept in bookingDetail so cancellation can dismiss it.
     */
    private void showBookingDetail(Ride ride) {

        FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();

        bookingDetail = new BookingDetailFragment(context, ride, new BookingDetailFragment.DetailListener() {
            @Override
            public void onSwipeCompleted() {
                showCancelBookingFragment();
            }
        });

        bookingDetail.show(ft, "");

    }

    /**
     * Shows the cancel form with the driver's cancellation reasons. On success the booking state
     * is cleared on the UI thread, a notice is shown and the details fragment is dismissed. On
     * failure the booking is marked inactive and the callback logs out.
     */
    private void showCancelBookingFragment() {

        FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();

        cancelBookingFragment = new CancelBookingFragment(context, aBooking, driver.getCancellationReasons(), new CancelBookingFragment.CancelCallback() {
            @Override
            public void onSuccess() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The driver-side cleanup comes first, so the notice shows over a map
                            // that is already cleared.
                            performCancellationByDriver();
                            showCancelledNotice();
                            if (bookingDetail != null) {
                                bookingDetail.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                bookingActive = Boolean.FALSE;
                if (callback != null) {
                    callback.onLogout();
                }
            }
        });

        cancelBookingFragment.show(ft, "");

    }

    /**
     * Offered when a booking could not be checked against Firebase: retry fetches the booking
     * again, and cancel cancels it on the server with a fixed reason.
     */
    private void showFetchErrorDialog(final String bookingId) {
        new TwoActionDialog(getContext(), false, getString(R.string.default_response_error_msg), "", getString(R.string.retry), getString(R.string.cancel), new ChoiceListener() {
            @Override
            public void onPositive() {
                refreshBookingStatus(bookingId);
            }

            @Override
            public void onNegative() {
                cancelBookingOnServer(bookingId);
            }
        }).show();
    }


    /**
     * Fetches the booking again and passes a non-null reply to handleBookingUpdate, which may
     * bring back this same dialog if the Firebase check fails again. A null reply only closes the
     * progress dialog.
     */
    private void refreshBookingStatus(String bookingID) {

        try {

            final ProgressDialog progressDialog = Utils.showProgressDialog(context, getString(R.string.please_wait), getString(R.string.wait));

            JSONObject param = new JSONObject();
            param.put("", bookingID);

            AccountApi controller = new AccountApi(context);
            if (!controller.getBooking(param, new AccountApi.AccountInfoCallback() {
                @Override
                public void onFailure(Exception exc) {

                    Utils.showConfirmDialogOnMainThread(context, false, exc.getMessage(), new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            if (callback != null) {
                                callback.onLogout();
                            }
                        }
                    });

                    progressDialog.dismiss();

                }

                @Override
                public void onError(Exception exc) {
                    Utils.showAlert(context, exc.getMessage());

                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(final Ride responseBooking) {

                    // A null reply is dropped, and the driver stays without a booking on screen.
                    if (responseBooking != null) {

                        handleBookingUpdate(responseBooking);

                    }

                    progressDialog.dismiss();

                }


            })) {
                progressDialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Reacts to a server ride. A cancelled ride is cleaned up on the UI thread with a dialog. A
     * pending or accepted ride is checked against booking_dev/<id> in Firebase first. Any other
     * server status is ignored here.
     */
    private void handleBookingUpdate(final Ride responseBooking) {

        if (responseBooking.getStatus().equalsIgnoreCase(BookingStatus.cancelled.toString())) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    performCancellationByCustomer();
                    showJobCancelledDialog();
                }
            });

        } else if (responseBooking.getStatus().equalsIgnoreCase(BookingStatus.pending.toString()) || responseBooking.getStatus().equalsIgnoreCase(BookingStatus.accepted.toString())) {

            // the booking node in Firebase decides whether the booking is still valid
            FirebaseDatabase.getInstance().getReference("booking_dev/" + responseBooking.getBookingId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Logger.log("dataSnapshot " + dataSnapshot);
                    try {

                        // The local variable hides the aBooking field, which is why the field is
                        // assigned through HomeFragment.this below.
                        Ride aBooking = new Ride(dataSnapshot);
                        // valueOf needs the exact enum name; any other status string, or a missing
                        // node, throws and falls into the retry-or-cancel dialog.
                        BookingStatus status = BookingStatus.valueOf(aBooking.getStatus());
                        Logger.log("showBookingValidationFailureInFireBasePopup status " + status);
                        // If Firebase agrees that the booking is pending or accepted, the server's
                        // ride is adopted, not the ride read from Firebase. If Firebase says
                        // cancelled, it is cleaned up. Any other Firebase status leaves the
                        // fragment unchanged.
                        switch (status) {
                            case pending:
                            case accepted:

                                HomeFragment.this.aBooking = responseBooking;
                                bookingActive = Boolean.TRUE;

                                // aBooking must be set before this call, because the service
                                // intent reads its id and status.
                                startBookingLocationService();

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        showCustomerInfoCard();
                                        updateUiOnStatus();
                                    }
                                });
                                break;
                            case cancelled:
                                bookingActive = Boolean.FALSE;

                                performCancellationByCustomer();
                                showJobCancelledDialog();
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showFetchErrorDialog(responseBooking.getBookingId());
                        Logger.log("showBookingValidationFailureInFireBasePopup try catch wala");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Logger.log("onCancelled " + databaseError);
                }
            });

        }

    }


    /**
     * Cancels the booking on the server with a fixed reason, behind a progress dialog; it does not
     * touch the local booking state.
     */
    private void cancelBookingOnServer(String bookingID) {

        JSONObject param = new JSONObject();
        try {
            param.put("booking_id", bookingID);
            param.put("reason", "Customer info not available");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.log("PARAM " + param);

        final ProgressDialog progressDialog = Utils.showProgressDialog(getActivity(), getString(R.string.cancelling_booking), getString(R.string.wait));
        AccountApi bookingController = new AccountApi(getContext());

        if (!bookingController.cancelBooking(param, new AccountApi.AccountPostCallback() {
            @Override
            public void onFailure(Exception exc) {
                Utils.showConfirmDialogOnMainThread(getContext(), false, exc.getMessage(), new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (callback != null) {
                            callback.onLogout();
                        }
                    }
                });

                progressDialog.dismiss();

            }

            @Override
            public void onError(Exception exc) {
                Logger.log(exc.getMessage());
                Utils.showAlert(getContext(), exc.getMessage());

                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(MessageResponse response) {

                // The status is compared as the string "200". Any other value shows the server's
                // message, and the cancellation counts as not done.
                if (response.getStatus().equalsIgnoreCase("200")) {
                    Logger.log("Cancellation one " + response.getStatus());
                } else {
                    Logger.log(response.getMessage());
                    Utils.showAlert(getContext(), response.getMessage());
                }

                progressDialog.dismiss();
            }

        })) {
            progressDialog.dismiss();
        }
    }

    /**
     * A one-button notice whose confirm does nothing beyond closing it.
     */
    private void showJobCancelledDialog() {
        try {
            new MessageDialog(context, false, getString(R.string.job_cancelled), getString(R.string.job_cancelled_msg), new ConfirmListener() {
                @Override
                public void onConfirm() {

                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any earlier listener with a persistent one on restrict_reach_action. Each change
     * updates only the keys it contains; missing keys keep their earlier values.
     */
    private void listenRestrictSettings() {
        removeValueListener("restrict_reach_action", restrictVEL);
        FirebaseDatabase.getInstance().getReference("restrict_reach_action").addValueEventListener(restrictVEL = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot actionNode) {
                Logger.log("actionNode " + actionNode);

                try {
                    if (actionNode.hasChild("should_restrict")) {
                        // Boolean.parseBoolean gives true only for "true" in any letter case; any
                        // other value, such as "1" or "yes", turns the restriction off.
                        shouldRestrict = Boolean.parseBoolean(actionNode.child("should_restrict").getValue().toString());
                        Logger.log("should_restrict h " + shouldRestrict);
                    }

                    if (actionNode.hasChild("res_dis_in_meter")) {
                        // Integer.parseInt rejects decimals, so a value such as "1000.5" throws,
                        // is printed, and the previous distance stays.
                        restrictDistanceMeters = Integer.parseInt(actionNode.child("res_dis_in_meter").getValue().toString());
                        Logger.log("res_dis_in_meter h " + restrictDistanceMeters);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }

    /**
     * Returns true while the restriction is off. Otherwise it compares Location.distanceTo, in
     * metres, between the pickup origin and the current position with restrictDistanceMeters, and
     * only a strictly greater distance fails. With a 1000 m limit, 1000.0 m is allowed and 1000.4
     * m is refused. Any exception, such as no known position, leaves the result true.
     */
    private boolean isWithinPickupRange() {
        boolean isWithinLimit = true;
        if (shouldRestrict) {

            try {
                double lat1 = aBooking.getOrigin().getLatitude();
                double long1 = aBooking.getOrigin().getLongitude();
                double lat2 = currentLatLng.latitude;
                double long2 = currentLatLng.longitude;

                Location locationA = new Location("locationA");
                locationA.setLatitude(lat1);
                locationA.setLongitude(long1);
                Location locationB = new Location("locationB");
                locationB.setLatitude(lat2);
                locationB.setLongitude(long2);

                double distanceInMiles = distanceMiles(lat1, long1, lat2, long2);

                double distanceInMeter = locationA.distanceTo(locationB);

                Logger.log("\n...... ");
                Logger.log("distanceIn Miles " + distanceInMiles);
                Logger.log("distanceIn Meter " + distanceInMeter);
                Logger.log("distanceIn KM    " + (distanceInMeter / 1000));

                if (distanceInMeter > restrictDistanceMeters) {
                    isWithinLimit = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isWithinLimit;
    }

    /**
     * Shows the rating dialog for the finished ride. Skipping it first gives a pending banner its
     * chance to appear, which listenBanner held back during the booking; rating only closes it.
     */
    final void showRatingDialog(Ride aBooking) {

        ratingDialog = new RatingDialog(getActivity(), aBooking, new RatingDialog.RatingListener() {
            @Override
            public void onSkip() {
                try {
                    if (bannerInfo != null) {
                        listenBannerViewed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ratingDialog.dismiss();
            }

            @Override
            public void onRated() {
                ratingDialog.dismiss();
            }
        });

        ratingDialog.show();

    }

    /**
     * Kept in a field so the dialog's own listener can dismiss it.
     */
    private RatingDialog ratingDialog;

    private void showBanner(BannerInfo info) {
        try {
            if (info != null && info.getDisplayTime() != null) {
                // The display time is handed to the banner and the image URL is downloaded.
                // Without a display time nothing is shown.
                new BannerDownloadTask(info.getDisplayTime()).execute(info.getImageUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Replaces any earlier listener with a persistent one on banner_node/banner. When the node has
     * a url child, the banner is stored and, if no booking is in progress, checked against the
     * viewers at once. During a booking it waits for a rating skip. A missing display_time makes
     * toString throw, which is printed, and bannerInfo keeps its earlier value.
     */
    private void listenBanner() {
        removeValueListener("banner_node/banner", bannerVEL);
        FirebaseDatabase.getInstance().getReference("banner_node/banner").addValueEventListener(bannerVEL = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Logger.log("BNR dataSnapshot " + dataSnapshot);
                Logger.log("BNR dataSnapshot key " + dataSnapshot.getKey());
                Logger.log("BNR dataSnapshot value " + dataSnapshot.getValue());

                try {

                    if (dataSnapshot.hasChild("url")) {
                        Logger.log("BNR URL " + dataSnapshot.getValue());

                        Object imageUrl = dataSnapshot.child("url").getValue();
                        Object displayTime = dataSnapshot.child("display_time").getValue();

                        bannerInfo = new BannerInfo(imageUrl.toString(), displayTime.toString());

                        if (aBooking == null) {
                            listenBannerViewed();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }


    /**
     * Reads banner_node/viewed_by once. Each child key is compared with the driver id, ignoring
     * letter case; for example, keys "d1" and "d2" with driver "D2" count as a match and the
     * banner is not shown.
     */
    private void listenBannerViewed() {
        FirebaseDatabase.getInstance().getReference("banner_node/viewed_by").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    boolean fProceed = false;

                    // the banner is shown only if this driver is not among the viewers yet
                    if (dataSnapshot.exists()) {
                        boolean fMatched = false;

                        for (DataSnapshot viewer : dataSnapshot.getChildren()) {

                            try {

                                String viewerId = viewer.getKey();
                                if (viewerId.equalsIgnoreCase(HomeFragment.this.driver.getId())) {
                                    fMatched = true;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        if (fMatched) {
                            fProceed = false;
                        } else {
                            fProceed = true;
                        }
                    } else {
                        fProceed = true;
                    }
                    if (fProceed) {

                        showBanner(bannerInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Downloads the banner image on a background thread and shows it as a BannerFragment with the
     * display time. Any download or decode failure returns null, and no banner is shown.
     */
    private class BannerDownloadTask extends AsyncTask<String, Void, Bitmap> {
        String displayTime;

        BannerDownloadTask(String displayTime) {
            this.displayTime = displayTime;
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            Logger.log("BNR Download started...");
            try {

                URL url = new URL(params[0]);
                HttpURLConnection connection;
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null for data it cannot decode, which onPostExecute treats
                // the same as a failed download.
                return BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // onPostExecute already runs on the UI thread, so the runOnUiThread above
                        // runs this body at once.
                        FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();


                        // The banner also needs the driver, which the fragment hands to it.
                        if (bitmap != null && displayTime != null && driver != null) {

                            new BannerFragment(context, bitmap,
                                    displayTime, driver, new BannerFragment.BannerListener() {
                                @Override
                                public void onTimeout() {
                                }

                                @Override
                                public void onAccepted() {
                                    // Only acceptance clears the banner; after a timeout
                                    // bannerInfo stays, so a later rating skip can offer it again,
                                    // subject to the viewed check.
                                    bannerInfo = null;
                                }
                            }).show(transaction, "");

                        } else {
                            Logger.log("BNR Banner is not created");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        }
    }

    /**
     * Receives the result of the charges dialog for one ride. The ride is passed in because
     * showChargesCard has already cleared aBooking by the time the result arrives.
     */
    private class BookingResultHandler implements TripChargesDialog.ChargesListener {
        private final Ride ride;

        BookingResultHandler(Ride ride) {
            this.ride = ride;
        }

        @Override
        public void onSuccess() {
            // A failed payment only closes the dialog. No rating is requested. The payment reply
            // arrives on the request's thread, so the rating dialog is made on the UI thread.
            chargesDialog.dismiss();
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRatingDialog(ride);
                }
            });
        }

        @Override
        public void onFailure(Exception e) {
            chargesDialog.dismiss();
        }
    }

    private BookingDetailFragment bookingDetail;
    /**
     * Reruns provider selection when the location providers change, so turning GPS or network
     * location on or off switches the source without a restart; other actions are only logged.
     */
    private BroadcastReceiver locationProvidersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.log("BroadcastReceiver onReceive IN");

            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {

                checkLocationProviders();

                return;
            }

            Logger.log("PROVIDERS_CHANGED Action " + intent.getAction());


        }
    };

    /**
     * The device_id reference of this driver, set in createDeviceListener and used to attach and
     * detach deviceIdVEL.
     */
    private DatabaseReference mFirebaseRef;

    /**
     * Detaches the previous device listener, then builds the reference and a new listener without
     * attaching it, so attachDeviceListener must follow, as updateFirebaseLocation does. On a
     * mismatch it stops LocationServiceX, releases the queue, stops OnlineStatusService, detaches
     * itself and shows a dialog that logs out on confirm.
     */
    private void createDeviceListener() {
        Logger.log("createDeviceListener IN");
        if (deviceIdVEL != null)
            mFirebaseRef.removeEventListener(deviceIdVEL);
        mFirebaseRef = FirebaseDatabase.getInstance().getReference("driverUpdateLocation/" + driver.getId() + "/device_id");

        deviceIdVEL = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Logger.log("deviceIdVEL dataSnapshot = " + dataSnapshot);

                try {
                    // a different device id means the account was opened on another device
                    String systemGeneratedDeviceIdFromApk = getAndroidId();

                    Logger.log("deviceID KeychainManager " + systemGeneratedDeviceIdFromApk);

                    // Compared ignoring letter case. A null node value makes toString throw, which
                    // is printed, and no logout follows.
                    if (!systemGeneratedDeviceIdFromApk.equalsIgnoreCase(dataSnapshot.getValue().toString())) {

                        Logger.log("FLO deviceID DEVICE CHANGED...");

                        stopLocationListenerService();
                        releaseRequestManager();
                        stopOnlineService();

                        // Detached before the dialog, so further changes to the node cannot raise
                        // a second logout dialog.
                        mFirebaseRef.removeEventListener(deviceIdVEL);
                        Utils.showConfirmDialogOnMainThread(context, false, getString(R.string.device_changed_msg_fb), new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                if (callback != null)
                                    callback.onLogout();
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Logger.log("databaseError IN deviceIdVEL " + databaseError);
            }
        };
    }

    /**
     * Safe to call more than once, because the manager is set to null after release and a null
     * manager is skipped; public so it can be called from outside the fragment.
     */
    public void releaseRequestManager() {
        Logger.log("addListenerToBookingQueue IN");

        try {
            if (requestManager != null) {
                requestManager.release();
                requestManager = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The secure ANDROID_ID of this device, written to the device_id node at verification and
     * compared in deviceIdVEL.
     */
    private String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * A missing EXTRA_NO_CONNECTIVITY reads as false, so such a broadcast counts as connected and
     * runs onConnectionFound.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                onConnectionFound();
            } else {
                onConnectionLost();
            }


        }
    };

    /**
     * LocationServiceX is started in onCreateView and stopped in onDestroy and on a device change.
     */
    private void startLocationService() {

        // From Android O, startForegroundService requires the started service to call
        // startForeground soon after; before O a plain startService is used.
        final Intent locationIntent = new Intent(context, LocationServiceX.class);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(locationIntent);
        } else {
            context.startForegroundService(locationIntent);
        }
    }

    /**
     * Started when the driver goes online, either after a successful status request or when
     * restoreDutyState finds the stored status active.
     */
    private void startOnlineService() {
        Logger.log("TTT startTestService IN");
        final Intent locationIntent = new Intent(context, OnlineStatusService.class);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(locationIntent);
        } else {
            context.startForegroundService(locationIntent);
        }
    }

    /**
     * Public, so it can stop OnlineStatusService from outside the fragment as well as on going
     * offline and on a device change.
     */
    public void stopOnlineService() {
        Logger.log("TTT stopLocationListenerService IN");
        Intent locationIntent = new Intent(context, OnlineStatusService.class);
        context.stopService(locationIntent);
    }


    /**
     * Sends the booking id and current status to UpdateLocationInBookingNodeService. aBooking must
     * be non-null, and it is called again after each status change so the running service receives
     * the new status.
     */
    private void startBookingLocationService() {
        Logger.log("TTT startTestService IN");
        final Intent locationIntent = new Intent(context, UpdateLocationInBookingNodeService.class);
        locationIntent.putExtra("BOOKING_ID", aBooking.getBookingId());
        locationIntent.putExtra("BOOKING_STATUS", aBooking.getStatus());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(locationIntent);
        } else {
            context.startForegroundService(locationIntent);
        }

    }

    /**
     * Stops the per-booking service whenever a booking ends, by cancellation or before the charges
     * dialog.
     */
    private void stopBookingLocationService() {
        Logger.log("TTT stopLocationListenerService IN");
        Intent locationIntent = new Intent(context, UpdateLocationInBookingNodeService.class);
        context.stopService(locationIntent);
    }

    /**
     * Stops LocationServiceX, which onCreateView started; called in onDestroy and when the device
     * id changes.
     */
    private void stopLocationListenerService() {
        Logger.log("stopLocationListenerService IN");
        Intent locationIntent = new Intent(context, LocationServiceX.class);
        context.stopService(locationIntent);
    }

    /**
     * Builds the ride request queue with callbacks. A rejection turns the duty switch off on the
     * UI thread, which sends the offline status through the switch listener. A failure logs out.
     * An accepted ride goes through handleBookingUpdate. A starting request is given the current
     * position, which can still be null.
     */
    private void createRequestQueue() {
        Logger.log("createRequestQueue IN");
        // The driver id must be known, so this runs after verification has loaded driver.
        requestManager = new RideRequestManager(context, driver.getId(), new RideRequestManager.BookingListener() {

            @Override
            public void onRejected() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dutySwitch.setChecked(false);
                    }
                });
            }

            @Override
            public void onFailed() {
                if (callback != null)
                    callback.onLogout();
            }

            @Override
            public void onAccepted(Ride ride) {
                handleBookingUpdate(ride);

            }

            @Override
            public void onRequestStarted() {
                requestManager.setLocation(currentLatLng);

            }
        });
    }

    /**
     * Skipped while a booking is in progress. Otherwise it clears the whole map and draws each
     * zone whose time window includes the current hour. locationReceiver calls it for each
     * broadcast position, so zones appear or vanish as the hour changes.
     */
    private void drawHeatAreas() {

        if (aBooking != null)
            return;
        Logger.log("HAL fHeatAreas.size() " + heatAreas.size());
        googleMap.clear();
        for (GeoZone geoZoneDBO : heatAreas) {
            LatLng keyLatLng = geoZoneDBO.getLatLng();
            drawHeatArea(keyLatLng, geoZoneDBO);

        }

    }

    /**
     * The local hour of day, from 0 to 23.
     */
    private int getCurrentHour() {
        Calendar rightNow = Calendar.getInstance();
        int hour = rightNow.get(Calendar.HOUR_OF_DAY);
        rightNow.get(Calendar.MINUTE);
        return hour;
    }

    /**
     * Draws one zone if any of its windows covers the current hour. The window bounds are whole
     * hours and both are inclusive, so a window from 9 to 17 matches at 9:00 and still at 17:59.
     * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; an invalid colour throws,
     * and that zone is skipped.
     */
    private void drawHeatArea(LatLng keyLatLng, GeoZone geoZoneDBO) {
        try {
            int hour = getCurrentHour();
            boolean canDraw = false;
            ArrayList<TimeWindow> windows = geoZoneDBO.getWindows();
            if (windows != null) {
                if (windows.size() > 0) {

                    for (TimeWindow window : windows) {

                        if (hour >= window.getFrom() && hour <= window.getTo()) {
                            canDraw = true;
                        }

                    }
                }
            }

            if (canDraw) {
                CircleOptions circleOptions = new CircleOptions();
                circleOptions.center(keyLatLng);
                circleOptions.radius(geoZoneDBO.getRadius());
                circleOptions.strokeColor(Color.parseColor(geoZoneDBO.getStroke()));
                circleOptions.fillColor(Color.parseColor(geoZoneDBO.getColor()));
                circleOptions.strokeWidth(1);
                // Without a map yet the circle is not drawn; the next redraw after onMapReady
                // draws it.
                if (googleMap != null) {
                    heatCircles.add(googleMap.addCircle(circleOptions));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any earlier listener with a persistent one on hot_area. Each change rebuilds the
     * zone list and redraws it. A child that cannot be parsed into a GeoZone is skipped, and the
     * others are still drawn.
     */
    private void loadHotAreas() {
        Logger.log("HAL hotArea IN");

        removeValueListener("hot_area", hotAreasVEL);
        FirebaseDatabase.getInstance().getReference("hot_area").addValueEventListener(hotAreasVEL = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Logger.log("HAL deviceIdVEL dataSnapshot = " + dataSnapshot);

                try {
                    heatAreas.clear();

                    for (DataSnapshot areaNode : dataSnapshot.getChildren()) {

                        try {

                            heatAreas.add(new GeoZone(areaNode));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    drawHeatAreas();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Logger.log("databaseError IN deviceIdVEL " + databaseError);

            }
        });
    }

    /**
     * Runs verification while it has not yet succeeded, then, if the connection had dropped during
     * a booking, checks that booking on the server once. The network bar turns to the online
     * colour and hides after 1 s.
     */
    private void onConnectionFound() {
        Logger.log("onConnectionFound");

        if (needsVerification) {
            verifyUser();
        }

        if (aBooking != null && needsReconnectSync) {
            needsReconnectSync = false;
            checkBookingStatusOnServer();
        }

        networkMsgText.setText(R.string.online);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.colorAmountPaid));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                networkLayout.setVisibility(View.GONE);
            }
        }, 1000);
    }

    private void onConnectionLost() {
        Logger.log("onConnectionLost");

        // Marks the drop so the next connection checks the booking status on the server.
        needsReconnectSync = true;
        networkMsgText.setText(R.string.no_internet);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.colorRed));
        networkLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Customer-side cleanup. The booking service is stopped and the map is recentred before the
     * null check, so these two steps run even without a booking. The rest runs only with a
     * booking: the callback is told the id, the booking and pickup paths are cleared, the map,
     * card and navigation buttons are reset, open dialogs are dismissed, the cancel sound plays,
     * and hot areas are redrawn.
     */
    private synchronized void performCancellationByCustomer() {
        Logger.log("performCancellationByCustomer IN");

        stopBookingLocationService();

        try {
            recenterMap();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (aBooking == null)
            return;

        if (callback != null) {
            callback.onBookingClosed(aBooking.getBookingId());
        }

        aBooking = null;
        travelledPathTillPickupFb = "";
        travelledPathTillPickupLocal = "";

        if (googleMap != null)
            googleMap.clear();
        cardLayout.removeAllViews();
        googleMapButton.setVisibility(View.GONE);
        wazeButton.setVisibility(View.GONE);

        // Clears the handler's queued callbacks together with the booking.
        handler.removeCallbacksAndMessages(null);

        try {

            if (bookingDetail != null) {
                bookingDetail.dismiss();
            }

            if (cancelBookingFragment != null) {
                cancelBookingFragment.dismiss();
            }

            if (optionDialog != null) {
                optionDialog.dismiss();

            }

            if (locationChangeDialog != null) {
                locationChangeDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        playCancelSound();

        adjustCameraPadding();

        drawHeatAreas();

    }

    /**
     * Same cleanup as performCancellationByCustomer without the cancel sound. showChargesCard
     * calls it before the charges dialog. It leaves travelledPathFb and travelledPathLocal as they
     * are.
     */
    private synchronized void resetToInitial() {
        Logger.log("NCN setAsInitial IN ");

        stopBookingLocationService();

        try {
            recenterMap();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (aBooking == null)
            return;

        if (callback != null) {
            callback.onBookingClosed(aBooking.getBookingId());
        }

        aBooking = null;
        travelledPathTillPickupFb = "";
        travelledPathTillPickupLocal = "";

        if (googleMap != null)
            googleMap.clear();
        cardLayout.removeAllViews();
        googleMapButton.setVisibility(View.GONE);
        wazeButton.setVisibility(View.GONE);

        handler.removeCallbacksAndMessages(null);

        try {

            if (bookingDetail != null) {
                bookingDetail.dismiss();
            }

            if (cancelBookingFragment != null) {
                cancelBookingFragment.dismiss();
            }

            if (optionDialog != null) {
                optionDialog.dismiss();
            }

            if (locationChangeDialog != null) {
                locationChangeDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        adjustCameraPadding();

        drawHeatAreas();

    }

    /**
     * Shows the charges dialog for a finished ride, once. A dialog that is still showing makes the
     * call return, so repeated drop-off replies do not stack dialogs. The booking state is reset
     * first, and the dialog cannot be cancelled, so it closes only through BookingResultHandler.
     */
    private void showChargesCard(Ride aRide) {

        Logger.log("ZZZ createAndSetTotalChargesCard IN");

        if (chargesDialog != null && chargesDialog.isShowing()) {
            return;
        }

        resetToInitial();

        chargesDialog = new TripChargesDialog(context, aRide, new BookingResultHandler(aRide));
        chargesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        chargesDialog.setCancelable(false);
        chargesDialog.show();

        Logger.log("INVOICE VISIBLE");

    }

    /**
     * Needs createDeviceListener to have run first, since both mFirebaseRef and deviceIdVEL come
     * from it.
     */
    private void attachDeviceListener() {
        mFirebaseRef.addValueEventListener(deviceIdVEL);
    }

    /**
     * Driver-side cleanup. Unlike the customer-side method, it has no null check, does not call
     * onBookingClosed and does not dismiss dialogs; the cancel-form path dismisses bookingDetail
     * itself.
     */
    private void performCancellationByDriver() {
        Logger.log("performCancellationByDriver IN");
        stopBookingLocationService();
        aBooking = null;
        if (googleMap != null)
            googleMap.clear();
        cardLayout.removeAllViews();
        googleMapButton.setVisibility(View.GONE);
        wazeButton.setVisibility(View.GONE);

        handler.removeCallbacksAndMessages(null);

        playCancelSound();

        adjustCameraPadding();

        drawHeatAreas();


    }

    private CustomerInfoCard customerCard;

    /**
     * Builds the customer card for the current booking and wires its actions. It replaces any card
     * already in cardLayout, removes hot-area circles, shows the Google Maps button and, if Waze
     * is installed, the Waze button, plots the marker and adjusts the map padding. The listener
     * reads aBooking when each action happens, not when the card is built.
     */
    private void showCustomerInfoCard() {

        customerCard = new CustomerInfoCard(context, aBooking, new CustomerInfoCard.Listener() {

            @Override
            public void onDriverImageClicked() {
                showBookingDetail(aBooking);
            }

            @Override
            public void onCustomerCancelled() {
                bookingActive = Boolean.FALSE;
                performCancellationByCustomer();

            }

            @Override
            public void onEndTripSwiped() {
                // End of trip runs fetchTravelledPath, then submitDropOff, then
                // updateBookingStatus with dropedOff; without a network connection nothing is
                // sent.
                handler.removeCallbacksAndMessages(null);
                if (Utils.isNetworkConnected(context, true))
                    fetchTravelledPath();
            }

            @Override
            public void onCallClicked() {
                showCallDialog(aBooking.getCustomer());
            }

            @Override
            public void onPathTillPickupReady(String encryptedPath, String decryptedPath
            ) {
                handler.removeCallbacksAndMessages(null);

                // The paths are stored before the status request so updateBookingStatus can attach
                // them to the pickedUp request.
                if (aBooking != null) {
                    travelledPathTillPickupFb = decryptedPath;
                    travelledPathTillPickupLocal = encryptedPath;
                    updateBookingStatus(BookingStatus.pickedUp);

                }
            }

            @Override
            public void onArrivedSwiped() {
                // Arrival is sent only inside the pickup range; outside it a message explains why
                // nothing was sent.
                if (isWithinPickupRange()) {

                    if (aBooking != null) {
                        updateBookingStatus(BookingStatus.arrived);

                    }
                    handler.removeCallbacksAndMessages(null);
                } else {
                    try {
                        new MessageDialog(context, false, getString(R.string.alert),
                                getString(R.string.not_in_range_msg), new ConfirmListener() {
                            @Override
                            public void onConfirm() {

                            }
                        }).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDestinationChanged(final Place nextDestinationUpdated) {

                try {
                    Logger.log("BBN onDestinationUpdatedByCustomer IN");

                    // The new destination is applied to the booking, the card and the marker
                    // before the dialog check, so the map updates even when a dialog is already
                    // showing.
                    if (aBooking != null) {
                        aBooking.setDestination(nextDestinationUpdated);
                        customerCard.setBooking(aBooking);
                        plotMarker();
                    }

                    try {
                        // On the first call locationChangeDialog is null, so isShowing throws, the
                        // catch logs it, and the dialog is created.
                        if (locationChangeDialog.isShowing()) {
                            return;
                        }

                    } catch (Exception e) {
                        Logger.log("Already Showing locationChangeDialog on the screen " + e.getMessage());

                    }

                    locationChangeDialog = new MessageDialog(context, false,
                            getString(R.string.location_updated_by_customer), "", getString(R.string.ok),
                            new ConfirmListener() {
                                @Override
                                public void onConfirm() {

                                }
                            });
                    locationChangeDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        });

        // Any earlier card is removed first, so the layout holds only one card.
        cardLayout.removeAllViews();
        cardLayout.addView(customerCard.createView());

        clearCircles();

        googleMapButton.setVisibility(View.VISIBLE);
        if (isWazeInstalled()) {

            wazeButton.setVisibility(View.VISIBLE);
        }
        plotMarker();

        adjustCameraPadding();
    }

    /**
     * Offers three actions for the customer's phone number: onConfirm only closes the dialog,
     * onCancel shares to WhatsApp with the driver's full name, and onDismiss opens the dialer.
     */
    private void showCallDialog(final Customer aCustomer) {
        optionDialog = new OptionDialog(context, aCustomer.phoneNumber, WhatsAppHelper.isInstalled(context), new OptionDialog.OptionListener() {
            @Override
            public void onConfirm() {
                optionDialog.dismiss();
            }

            @Override
            public void onCancel() {
                WhatsAppHelper.share(context, aCustomer.phoneNumber, driver.getFullName().getFullName());

                optionDialog.dismiss();
            }

            @Override
            public void onDismiss() {

                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + aCustomer.phoneNumber));

                context.startActivity(intent);
                optionDialog.dismiss();

            }
        });
        optionDialog.setCancelable(false);
        optionDialog.show();

    }

    /**
     * Posted with a 10 ms delay so cardLayout has been laid out after a card was added or removed.
     * The bottom padding is the card height plus mapPadding; for example, a 240 px card gives
     * padding (10, 10, 10, 240).
     */
    private void adjustCameraPadding() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (googleMap != null) {
                            googleMap.setPadding(10, 10, 10, cardLayout.getHeight() + mapPadding);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 10);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A one-button notice shown after the driver cancels, over the map that
     * performCancellationByDriver has just cleared.
     */
    private void showCancelledNotice() {

        try {
            new MessageDialog(context, false, "", getString(R.string.booking_cancellation_msg), new ConfirmListener() {
                @Override
                public void onConfirm() {

                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the cancel sound once and releases it 4.5 s later. While cancelSound is non-null, a
     * second call plays nothing.
     */
    private void playCancelSound() {
        try {
            if (cancelSound == null) {
                cancelSound = new SoundController(context);
                // An android.resource URI built from the package name and the raw resource name.
                Uri soundUri = Uri.parse("android.resource://com.seldatix.driver/raw/cancel_sound_2");
                cancelSound.playRingtone(soundUri.toString());
                Logger.log("NCN playSound .......");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancelSound.stop();
                        cancelSound.release();
                        cancelSound = null;
                        Logger.log("NCN MediaPlayer STOPPED");

                    }
                }, 4500);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("NCN MediaPlayer.Exception");
        }
    }

    /**
     * Inflates the layout, looks up the views, opens the Realm instance, hides the navigation
     * buttons and network bar, attaches the map fragment, reads the test-build flag and the stored
     * driver, wires listeners, starts LocationServiceX and begins listening to the restriction
     * settings.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.home_fragment_layout, container, false);


        dutySwitch = view.findViewById(R.id.start_end_duty);
        cardLayout = view.findViewById(R.id.card_layout);
        drawerIcon = view.findViewById(R.id.drawer_icon);

        myLocationButton = view.findViewById(R.id.my_location_enabled_imgbtn);
        googleMapButton = view.findViewById(R.id.navigate_to_google_map);
        wazeButton = view.findViewById(R.id.navigate_to_waze_map);
        networkLayout = view.findViewById(R.id.network_layout);
        networkMsgText = view.findViewById(R.id.network_msg_txt);

        // A Realm instance is bound to the thread that opens it, here the UI thread, which is
        // where submitDropOff and clearRealmLocations run.
        realm = Realm.getDefaultInstance();

        googleMapButton.setVisibility(View.GONE);
        wazeButton.setVisibility(View.GONE);

        networkLayout.setVisibility(View.GONE);


        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);


        // getMapAsync is requested only when the fragment is first created; onMapReady fills
        // googleMap later.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            mapFragment.getMapAsync(HomeFragment.this);
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.map, mapFragment);
        transaction.commit();

        try {
            testBuild = KeyChainManager.getIsTestBuild(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The stored driver may be replaced later by verifyUser with the server copy.
        driver = KeyChainManager.getDriverDetails(context);
        setupListeners();
        startLocationService();

        // Starts before verification, so restrictions apply as soon as Firebase delivers them.
        listenRestrictSettings();


        return view;
    }

    /**
     * Reruns provider selection, registers the provider and connectivity receivers once, creates
     * and registers locationReceiver once for "loc_update", then clears isPaused.
     */
    @Override
    public void onResume() {
        super.onResume();

        Logger.log("onResume IN HomeFragment");

        // Runs on every resume, so returning from location settings picks up providers that are
        // now on.
        checkLocationProviders();


        try {

            if (locationProvidersReceiver != null && !receiversRegistered) {
                context.registerReceiver(locationProvidersReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (connectivityReceiver != null && !receiversRegistered) {
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(connectivityReceiver, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The receivers are created and registered once; onDestroy unregisters them.
        if (locationReceiver == null)
            locationReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    Logger.log("onReceive IN");
                    // In a test build, which is the default until KeyChainManager says otherwise,
                    // broadcast fixes are ignored. currentLatLng then comes only from
                    // checkLocationProviders and the fused callback.
                    if (!testBuild) {
                        try {

                            // The lat and lon extras are strings; a missing extra or a non-numeric
                            // value throws and is caught, and currentLatLng keeps its earlier
                            // value.
                            currentLatLng = new LatLng(Double.parseDouble(intent.getExtras().getString("lat")), Double.parseDouble(intent.getExtras().getString("lon")));


                            Logger.log("latestLatLong IN onReceive =====>>> " + currentLatLng);

                            // lastLatLng ends equal to currentLatLng after each broadcast, whether
                            // or not it was null before.
                            if (lastLatLng == null) {
                                lastLatLng = currentLatLng;
                            }

                            lastLatLng = currentLatLng;

                            drawHeatAreas();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Logger.log("Exception In BroadcastReceiver" + ex.toString());
                        }
                    }
                }
            };

        // Registered as not exported, so only broadcasts from this app reach locationReceiver.
        if (!receiversRegistered)
            context.registerReceiver(locationReceiver, new IntentFilter("loc_update"), Context.RECEIVER_NOT_EXPORTED);
        // Set after the first registration so a later onResume does not register any of the three
        // receivers again.
        receiversRegistered = true;

        isPaused = false;

    }

    /**
     * Checks the stored driver and access token, then fetches the current user. Missing details
     * show an alert and return without a retry. onFailure logs out after confirmation, and onError
     * offers a retry dialog that calls this method again. onSuccess stores the driver and drives
     * the start-up steps below.
     */
    private void verifyUser() {

        final ProgressDialog progressDialog = Utils.showProgressDialog(context, getString(R.string.verifying_user), getString(R.string.wait));

        UserApi controller = new UserApi(context);
        Driver aDriver = KeyChainManager.getDriverDetails(context);
        String accessToken = null;
        try {
            accessToken = KeyChainManager.getAccessToken(context).getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null driver, or an access token that is null or empty, stops verification here.
        if (aDriver == null || accessToken == null || accessToken.equalsIgnoreCase("")) {
            progressDialog.dismiss();
            Utils.showAlert(context, getString(R.string.default_response_error_msg));
            return;
        }

        if (!controller.fetchCurrentUser(new UserApi.UserProfileCallback() {
            @Override
            public void onFailure(Exception exc) {

                bookingActive = Boolean.FALSE;

                Utils.showConfirmDialogOnMainThread(context, false, exc.getMessage(), new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (callback != null) {
                            callback.onLogout();
                        }
                    }
                });

                progressDialog.dismiss();

            }

            @Override
            public void onError(final Exception exc) {

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new MessageDialog(context, false, getString(R.string.default_response_error_msg), "", getString(R.string.retry), new ConfirmListener() {
                                @Override
                                public void onConfirm() {

                                    verifyUser();
                                }
                            }).show();

                            progressDialog.dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void onSuccess(Driver responseDriver) {

                try {
                    Logger.log("aDriverSingleton.status aDriver1 " + responseDriver.getStatus());
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {

                    // Cleared first, so a later reconnection does not verify again even if a later
                    // step here throws.
                    needsVerification = false;
                    KeyChainManager.setDriverDetails(context, responseDriver);

                    // The banner listener starts after verification, because showing a banner
                    // needs the driver id.
                    listenBanner();

                    // A current ride with a booking id is restored onto the card; otherwise hot
                    // areas are loaded, since drawHeatAreas draws nothing during a booking.
                    if (responseDriver.getCurrentRide() != null && responseDriver.getCurrentRide().getBookingId() != null) {
                        aBooking = responseDriver.getCurrentRide();
                        bookingActive = Boolean.TRUE;
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showCustomerInfoCard();
                                updateUiOnStatus();
                            }
                        });
                    } else {
                        loadHotAreas();
                    }
                    // Reloaded after the store, so the following steps use the server's profile.
                    driver = KeyChainManager.getDriverDetails(context);
                    try {
                        Logger.log("aDriverSingleton.status " + driver.getStatus());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Writes this device's id before attaching the device listener, so the
                    // listener's first value matches and no logout follows.
                    updateFirebaseLocation();

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread, because restoreDutyState touches the switch
                            // and updateLocationAtLaunch posts to a Handler.
                            updateLocationAtLaunch();

                            restoreDutyState();
                        }
                    });

                    Logger.log("QJUG_XXX  createQueueOnlyOnce " + createQueueOnce);
                    // The request queue is created at the end, after the driver has been reloaded
                    // from KeyChainManager.
                    if (createQueueOnce) {
                        Logger.log("QJUG_XXX  GOING TO CALL createRequestQueue");
                        createRequestQueue();
                        createQueueOnce = false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                progressDialog.dismiss();
            }
        })) {
            progressDialog.dismiss();
        }

    }

    /**
     * Checks the booking on the server after a reconnection. A cancelled booking is cleaned up
     * according to who cancelled it, a dropped-off booking opens the charges dialog, and any other
     * status changes nothing.
     */
    private void checkBookingStatusOnServer() {

        try {
            final ProgressDialog progressDialog = Utils.showProgressDialog(context, getString(R.string.please_wait), getString(R.string.wait));

            JSONObject param = new JSONObject();
            param.put("", aBooking.getBookingId());

            AccountApi controller = new AccountApi(context);
            if (!controller.getBooking(param, new AccountApi.AccountInfoCallback() {
                @Override
                public void onFailure(Exception exc) {

                    Utils.showConfirmDialogOnMainThread(context, false, exc.getMessage(), new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            if (callback != null)
                                callback.onLogout();
                        }
                    });
                    progressDialog.dismiss();

                }

                @Override
                public void onError(Exception exc) {
                    Utils.showAlert(context, exc.getMessage());
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(final Ride ride) {

                    if (ride != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The reply is handled on the UI thread, since each branch changes
                                // views.
                                if (ride.getStatus().equalsIgnoreCase(BookingStatus.cancelled.toString())) {

                                    // A cancelledBy value other than "driver" or "customer" leaves
                                    // the booking on screen.
                                    if (ride.getCancellation().getCancelledBy().equalsIgnoreCase("driver")) {
                                        performCancellationByDriver();

                                    } else if (ride.getCancellation().getCancelledBy().equalsIgnoreCase("customer")) {
                                        bookingActive = Boolean.FALSE;
                                        performCancellationByCustomer();
                                        showJobCancelledDialog();
                                    }

                                } else if (ride.getStatus().equalsIgnoreCase(BookingStatus.dropedOff.toString())) {
                                    showChargesCard(ride);
                                }
                            }
                        });

                    }
                    progressDialog.dismiss();

                }

            })) {
                progressDialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes this device's id to the driver's node with updateChildren, keeping its other
     * children, then builds and attaches the device listener.
     */
    private void updateFirebaseLocation() {
        try {
            final DatabaseReference locationRef = FirebaseDatabase.getInstance().getReference("driverUpdateLocation/" + driver.getId());

            Map<String, Object> result = new HashMap<>();
            result.put("device_id", getAndroidId());
            locationRef.updateChildren(result);

            Logger.log("Firebase UPDATED In driverUpdateLocation");

            createDeviceListener();
            attachDeviceListener();

        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log("Exception In updateLiveLocation While Updating FireBase  " + ex.toString());
        }
    }

    /**
     * Refreshes providers only when no position is known yet, then writes the position to Firebase
     * after 1.5 s, so a position that arrives in that time can be sent.
     */
    private void updateLocationAtLaunch() {
        try {

            Logger.log("updateLocationToFirebaseAtLaunch IN");
            if (currentLatLng == null) {
                checkLocationProviders();
            }

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    updateLocationInFirebase(currentLatLng);

                }
            }, 1500);


        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log("Exception In updateLiveLocation While Updating FireBase  " + ex.toString());
        }
    }

    /**
     * Refreshes the UI for the current booking status. Only dropedOff has its own branch: it
     * clears the card, buttons and two of the path strings, deletes stored locations and opens the
     * charges dialog. Every status then has the card refreshed with aBooking. valueOf needs the
     * exact enum name, otherwise it throws to the caller.
     */
    private void updateUiOnStatus() {

        if (aBooking != null) {
            BookingStatus status = BookingStatus.valueOf(aBooking.getStatus());
            Logger.log("setUIonStatus IN, BookingStatus = " + status.toString());

            switch (status) {

                case dropedOff:
                    cardLayout.removeAllViews();

                    googleMapButton.setVisibility(View.GONE);
                    wazeButton.setVisibility(View.GONE);


                    travelledPathTillPickupLocal = "";
                    travelledPathFb = "";

                    // The stored points are deleted here, after submitDropOff has already encoded
                    // them into travelledPathLocal for the drop-off request.
                    clearRealmLocations();

                    // showChargesCard calls resetToInitial, so aBooking is null once this returns.
                    showChargesCard(aBooking);

                    adjustCameraPadding();
                    break;
                default:
                    break;
            }

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (customerCard != null) {
                        customerCard.setBooking(aBooking);

                    }
                }
            });
        } else {
            Logger.log("BOOKING NULL FROM FIREBASE....");

        }

    }


    /**
     * Opens the Waze store listing through the market scheme and falls back to the web store page
     * when no store app handles it.
     */
    private void openWaze() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            // if Google Play is not installed
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze"));
            startActivity(intent);
        }
    }

    /**
     * Checks for the com.waze package by asking for its application info; a missing package throws
     * NameNotFoundException and gives false.
     */
    private boolean isWazeInstalled() {
        try {
            context.getPackageManager().getApplicationInfo("com.waze", 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Same check as isWazeInstalled, for the Google Maps package.
     */
    private boolean isGoogleMapsInstalled() {
        try {
            context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Offers to install Google Maps from the store; cancelling does nothing.
     */
    private void showGoogleMapsMissing() {
        FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        DialogFragment installDialog = new ChoiceDialogFragment(getContext(),
                context.getString(R.string.google_map_not_installed), "",
                context.getString(R.string.install), context.getString(R.string.cancel),
                new ChoiceDialogFragment.FragmentChoiceListener() {
                    @Override
                    public void onPositive() {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.apps.maps"));
                        startActivity(intent);
                    }

                    @Override
                    public void onNegative() {
                    }
                });
        installDialog.setCancelable(false);
        installDialog.show(ft, "Custom Popup");
    }

    /**
     * Collects the path stored for the booking in Firebase, then submits the drop-off.
     */
    private void fetchTravelledPath() {
        Logger.log("getDriverList IN");
        final ArrayList<LatLng> pathPoints = new ArrayList<>();
        final ProgressDialog progressDialog = Utils.showProgressDialog(getActivity(), getString(R.string.loading), getString(R.string.wait));
        // Reads the booking's travelled_path node once. The progress dialog is dismissed on both
        // outcomes, and a cancelled read leaves the drop-off unsent.
        FirebaseDatabase.getInstance().getReference("booking_dev/" + aBooking.getBookingId() + "/travelled_path/").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Logger.log("FIREBASE onCancelled " + databaseError);
                progressDialog.dismiss();
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                progressDialog.dismiss();
                try {
                    // Children that do not map to Coordinates are skipped, so the encoded path holds
                    // only the readable points, in snapshot order.
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        Coordinates point = child.getValue(Coordinates.class);
                        if (point != null) {
                            pathPoints.add(point.toLatLng());
                        }
                    }
                    // PolyUtil.encode uses the Google encoded-polyline format, so the points are
                    // sent as one compact string.
                    travelledPathFb = PolyUtil.encode(pathPoints);
                    Logger.log("EncryptedPathTravelByDriverFB " + travelledPathFb);
                    submitDropOff();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Encodes the locally stored path of the booking and marks it as dropped off.
     */
    private void submitDropOff() {
        // Stored locations are selected by placeName. Any exception here stops the drop-off from
        // being sent.
        if (aBooking != null) {
            try {
                // Only points whose placeName equals the booking id are selected, so stored points
                // from other bookings stay out.
                RealmQuery<StoredLocation> query = realm.where(StoredLocation.class);
                query.equalTo("placeName", aBooking.getBookingId());
                Logger.log("TOTAL LatLng COUNT : " + query.count());
                ArrayList<LatLng> list = new ArrayList<>();
                for (StoredLocation storedLocation : query.findAll()) {
                    list.add(storedLocation.toLatLng());
                }
                travelledPathLocal = PolyUtil.encode(list);
                Logger.log("encryptedPathTravelByDriverLOCAL " + travelledPathLocal);
                // The drop-off request needs a known position; updateBookingStatus returns without
                // sending if currentLatLng is null.
                updateBookingStatus(BookingStatus.dropedOff);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.log("ERROR aBooking is null Can't get the list");
        }
    }

    /**
     * The names are sent as-is by toString in status requests, for example "pickedUp", and read
     * back with valueOf, so server status strings must match these names exactly.
     */
    public enum BookingStatus {
        pending,
        accepted,
        arrived,
        pickedUp,
        dropedOff,
        cancelled,
        denied
    }

}
