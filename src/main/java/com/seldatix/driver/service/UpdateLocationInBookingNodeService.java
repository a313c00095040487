/*
 * Runs as a foreground service during a booking, taking a location fix about every 10 seconds. It
 * uses the booking id and status handed in through onStartCommand to decide what to do with each
 * fix. While the status is not pending, denied or dropedOff, each fix writes the previous and
 * current positions to booking_dev/<booking id>/vehicle_location. With status accepted it also
 * stores the fix in Realm under the id plus "_BP", and with pickedUp under the plain id.
 * previousLatLng carries the last fix between callbacks, and the Realm instance lives from
 * onCreate to onDestroy.
 */
package com.seldatix.driver.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import app.logging.Logger;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.seldatix.driver.R;
import com.seldatix.driver.common.model.StoredLocation;
import com.seldatix.driver.fragments.HomeFragment;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

public class UpdateLocationInBookingNodeService extends Service {

    private long updateInterval = (10 * 1000);  // 10 seconds

    FusedLocationProviderClient locationClient;
    LocationRequest locationRequest;
    private LocationCallback locationCallback;

    String bookingId;
    /**
     * Opened on the main thread in onCreate and used from location callbacks delivered on the main
     * looper, which keeps it on the single thread Realm requires.
     */
    private Realm realm;

    private LatLng currentLatLng;
    /**
     * Null until the first fix, which then seeds it with itself.
     */
    private LatLng previousLatLng = null;

    /**
     * Replaced by each start command; compared case-insensitively against
     * HomeFragment.BookingStatus names.
     */
    String bookingStatus;


    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

    @Override
    public void onCreate() {
        Logger.error("ULIBNS onCreate ...... OnlineStatusService");

        realm = Realm.getDefaultInstance();

        if (Build.VERSION.SDK_INT >= 26) {
            // Same channel id as OnlineStatusService; creating a channel that already exists does
            // not replace it. This notification has no tap action.
            String CHANNEL_ID = "2248";

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_ID,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(CHANNEL_ID);
            channel.setSound(null, null);

            notificationManager.createNotificationChannel(channel);

            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle(getApplicationContext().getString(R.string.app_name))
                    .setContentText("Recording travelled path for current booking")
                    .setSmallIcon(R.mipmap.logo)
                    .build();

            startForeground(33333, notification);
        }

        startLocationUpdates();

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Each startService call can change the booking id and status that the next fix uses.
            // On a sticky restart the intent is null, the exception is caught and both fields stay
            // null, so fixes are ignored until a new start command arrives.
            bookingId = intent.getExtras().getString("BOOKING_ID");
            bookingStatus = intent.getExtras().getString("BOOKING_STATUS");
            Logger.error("ULIBNS BOOKING_ID " + bookingId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Service.START_STICKY;
    }

    @Override
    public boolean stopService(Intent name) {

        Logger.error("ULIBNS stopService ...... UpdateLocationInBookingNodeService");
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        Logger.error("ULIBNS onDestroy ...... UpdateLocationInBookingNodeService");
        if (Build.VERSION.SDK_INT >= 26) {
            stopForeground(true);
        }

        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        realm.close();

    }


    /**
     * Adds one StoredLocation row per fix, named by the booking id, with coordinates stored as
     * strings via String.valueOf; rows accumulate in fix order and nothing here removes them.
     */
    private void saveLatLngToRealm(LatLng currentLatLng, String bookingId) {

        try {

            realm.beginTransaction();
            StoredLocation location = new StoredLocation();
            location.assignPlaceName(bookingId);
            location.assignLatitude(String.valueOf(currentLatLng.latitude));
            location.assignLongitude(String.valueOf(currentLatLng.longitude));
            realm.copyToRealm(location);
            realm.commitTransaction();

            Logger.error("ULIBNS latestLatLong ADDED " + currentLatLng + " against BOOKING ID " + bookingId);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("ULIBNS Exception WHILE ADDING secondsAppInBackground IN DB ......." + e.getMessage());
            // cancelTransaction rolls back the write begun above, so the Realm is not left inside
            // an open transaction.
            realm.cancelTransaction();
        }
    }

    /**
     * Same as saveLatLngToRealm but under the name bookingId + "_BP", so for booking 42 the pickup
     * path is stored as "42_BP" and the ride path as "42".
     */
    private void recordPathToPickup(LatLng currentLatLng) {
        Logger.error("ULIBNS recordTravelledPathTillPickupLocal In");
        try {

            realm.beginTransaction();
            StoredLocation location = new StoredLocation();

            location.assignPlaceName(bookingId + "_BP");
            location.assignLatitude(String.valueOf(currentLatLng.latitude));
            location.assignLongitude(String.valueOf(currentLatLng.longitude));
            realm.copyToRealm(location);
            realm.commitTransaction();

            Logger.error("ULIBNS latestLatLong ADDED " + currentLatLng + " against BOOKING ID " + bookingId + "_BP");

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("ULIBNS Exception WHILE ADDING secondsAppInBackground IN DB ......." + e.getMessage());
            realm.cancelTransaction();
        }

    }

    private void updateLocationInBookingNode(final LatLng latLng, final LatLng nextLatLng) {
        Logger.error("ULIBNS updateLocationInBookingNode In");
        // bookingStatus is read only when bookingId is non-null; the write is skipped for a
        // booking with status dropedOff.
        if (bookingId != null && !bookingStatus.equalsIgnoreCase(HomeFragment.BookingStatus.dropedOff.toString())) {

            try {
                // updateChildren merges these five keys into vehicle_location, leaving its other
                // children untouched.
                DatabaseReference firebaseData = FirebaseDatabase.getInstance().getReference("booking_dev/" + bookingId + "/vehicle_location");
                Map<String, Object> mapCurrentLocation = new HashMap<>();

                // coordinates are truncated to six decimal places
                double scale = Math.pow(10, 6);
                // Casting to int truncates toward zero: 12.3456789 becomes 12345678.9, then
                // 12345678, then 12.345678, and -12.3456789 becomes -12.345678. Values up to 180
                // times a million fit in an int.
                double truncatedLatitude = ((int) (latLng.latitude * scale)) / scale;
                double truncatedLongitude = ((int) (latLng.longitude * scale)) / scale;
                double truncatedNextLatitude = ((int) (nextLatLng.latitude * scale)) / scale;
                double truncatedNextLongitude = ((int) (nextLatLng.longitude * scale)) / scale;

                mapCurrentLocation.put("latitude", (truncatedLatitude));
                mapCurrentLocation.put("longitude", (truncatedLongitude));
                mapCurrentLocation.put("next_latitude", (truncatedNextLatitude));
                mapCurrentLocation.put("next_longitude", (truncatedNextLongitude));
                mapCurrentLocation.put("added_from", "BG Booking node service");

                firebaseData.updateChildren(mapCurrentLocation);
                Logger.error("ULIBNS Driver Current Location UPDATED In BookingNode from OnResume location broadcast");

            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("ULIBNS Exception In updateLiveLocation While Updating FireBase  " + e.toString());
            }

        } else {
            Logger.error("ULIBNS aBooking NULL or Status = DropOff IN updateLocationInBookingNode hence firebase NOT Updated");

        }
    }


    void startLocationUpdates() {
        locationClient = new FusedLocationProviderClient(this);

        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(updateInterval);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                // Only the batch's last location is used.
                currentLatLng = new LatLng(locationResult.getLastLocation().getLatitude(), locationResult.getLastLocation().getLongitude());

                if (previousLatLng == null) {
                    // On the first fix, previous and current are the same point, so the first
                    // booking-node write sends identical current and next coordinates.
                    previousLatLng = currentLatLng;
                }

                Logger.error("ULIBNS LatLng received IN UpdateLocationInBookingNodeService " + locationResult.getLastLocation().getLatitude() + ", " + locationResult.getLastLocation().getLongitude());
                Logger.debug("ULIBNS UPDATE LOCATION IN FIREBASE ON BOOKING ID XX " + bookingId);
                Logger.debug("ULIBNS UPDATE LOCATION IN FIREBASE ON BOOKING STATUS XX " + bookingStatus);

                // Only statuses other than pending, denied and dropedOff reach the write. Of
                // those, accepted and pickedUp also record a path, and any other passing status
                // only updates Firebase.
                if (bookingId == null || bookingStatus.equalsIgnoreCase(HomeFragment.BookingStatus.pending.toString()) || bookingStatus.equalsIgnoreCase(HomeFragment.BookingStatus.denied.toString()) || bookingStatus.equalsIgnoreCase(HomeFragment.BookingStatus.dropedOff.toString())) {
                    Logger.error("ULIBNS aBooking == null OR aBooking.status = dropOff, Can't update Location In Booking Node and can't check on the Path");
                } else {

                    // The older fix goes in as latitude and longitude, and the new one as
                    // next_latitude and next_longitude.
                    updateLocationInBookingNode(previousLatLng, currentLatLng);

                    /*
                     *   While the booking is accepted the driver heads to the pickup point, so that path is recorded
                     * */

                    if (bookingStatus.equalsIgnoreCase(HomeFragment.BookingStatus.accepted.toString())) {
                        recordPathToPickup(currentLatLng);
                    }

                    /*
                     * Once picked up, the path is recorded in the Realm database under the booking id
                     * */

                    if (bookingStatus.equalsIgnoreCase(HomeFragment.BookingStatus.pickedUp.toString())) {
                        saveLatLngToRealm(currentLatLng, bookingId);
                    }
                }

                // Updated on every fix, including skipped ones, so when a booking becomes accepted
                // the first written pair spans only the last interval.
                previousLatLng = currentLatLng;
            }
        };

        // updates are requested only when both location permissions are granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ) {
            // Without both grants no fixes arrive, so nothing is written to Firebase or Realm
            // while the service runs.
            locationClient.requestLocationUpdates(locationRequest, locationCallback, getMainLooper());
        }
    }

}
