/*
 * Runs as a foreground service while the driver waits for bookings, doing two jobs at once. It
 * listens for children added under driverUpdateLocation/<driver id>/requestQueue in the Firebase
 * Realtime Database. When a new entry with status "pending" arrives while the app is not in the
 * foreground, it launches Splash or BringToFG to bring the driver back. It also takes
 * high-accuracy location fixes and, on each one, merges latitude, longitude and last-seen date and
 * time into driverUpdateLocation/<driver id>, but only while that node has a device_id child.
 * onCreate sets up both jobs in order, and onDestroy tears both down.
 */
package com.seldatix.driver.service;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import app.data.profile.Driver;
import app.keychain.KeyChainManager;
import app.logging.Logger;
import app.ui.Utils;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.seldatix.driver.BringToFG;
import com.seldatix.driver.Home;
import com.seldatix.driver.R;
import com.seldatix.driver.Splash;

import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class OnlineStatusService extends Service {

    /**
     * The value is in milliseconds: 15 * 1000 = 15000 ms, passed to setInterval in
     * startLocationUpdates.
     */
    private long updateInterval = (15 * 1000);  // 15 seconds

    FusedLocationProviderClient locationClient;
    LocationRequest locationRequest;
    private LocationCallback locationCallback;

    private Driver thisDriver;
    private DatabaseReference queueRef;
    /**
     * Kept so that onDestroy can detach the same listener from queueRef; addChildEventListener
     * returns the listener it was given.
     */
    private com.google.firebase.database.ChildEventListener queueListener;


    @Override
    public IBinder onBind(Intent i) {
        Logger.error("RR onBind ...... OnlineStatusService");
        return null;
    }

    @Override
    public void onCreate() {
        Logger.error("RR onCreate ...... OnlineStatusService");

        // On API 26 and above the service posts an ongoing notification on a silent channel and
        // becomes a foreground service; tapping the notification opens Home.
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "2248";
            Intent notificationIntent = new Intent(this, Home.class);
            PendingIntent createPendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_ID,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(CHANNEL_ID);
            channel.setSound(null, null);

            notificationManager.createNotificationChannel(channel);

            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle(getApplicationContext().getString(R.string.app_name))
                    .setContentText("Waiting for new Booking Request")
                    .setContentIntent(createPendingIntent)
                    .setSmallIcon(R.mipmap.logo)
                    .build();

            startForeground(22222, notification);
        }

        // Driver details are read once per service instance. updateLocationInFirebase uses this
        // copy, so a new driver id takes effect only after the service is recreated.
        thisDriver = KeyChainManager.getDriverDetails(getApplicationContext());
        listenForBookingRequests();
        // thisDriver must be assigned before this call, because every location fix builds its
        // database path from thisDriver.getId().
        startLocationUpdates();

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.error("RR onStartCommand ...... OnlineStatusService");
        // START_STICKY asks the system to recreate the service after it is killed. The new
        // instance runs onCreate again, re-reading the driver and registering the queue listener
        // and location updates again.
        return Service.START_STICKY;
    }

    @Override
    public boolean stopService(Intent name) {

        Logger.error("RR stopService ...... OnlineStatusService");
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        Logger.error("RR onDestroy ...... OnlineStatusService");
        if (Build.VERSION.SDK_INT >= 26) {
            // Removes the notification along with the foreground state.
            stopForeground(true);
        }
        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        // queueRef and queueListener are assigned in onCreate, so this detaches the listener
        // registered there and stops further booking launches.
        queueRef.removeEventListener(queueListener);
    }

    private void listenForBookingRequests() {

        Logger.error("RR  createRequestQueue IN");

        // The queue path uses its own fresh read of the driver details rather than thisDriver, so
        // both values come from KeyChainManager within the same onCreate call.
        Driver driver = KeyChainManager.getDriverDetails(getApplicationContext());
        Logger.error("RR  Pointed NODE " + "driverUpdateLocation/" + driver.getId() + "/requestQueue");

        queueRef = FirebaseDatabase.getInstance().getReference("driverUpdateLocation/" + driver.getId() + "/requestQueue");
        // Firebase calls onChildAdded once for each child already present when the listener
        // attaches, and then once for each new child, so a pending request already queued when the
        // service starts is handled too. Only onChildAdded acts; the other callbacks just log.
        queueListener = queueRef.addChildEventListener(new com.google.firebase.database.ChildEventListener() {
            @Override
            public void onChildChanged(com.google.firebase.database.DataSnapshot dataSnapshot, String s) {
                Logger.error("onChildChanged [ChildEventListener] dataSnapshot " + dataSnapshot + " s " + s);
            }

            @Override
            public void onChildMoved(com.google.firebase.database.DataSnapshot dataSnapshot, String s) {
                Logger.error("onChildMoved  [ChildEventListener] dataSnapshot " + dataSnapshot + " s " + s);
            }

            @Override
            public void onChildAdded(com.google.firebase.database.DataSnapshot dataSnapshot, String s) {
                // A launch is only needed when the app is not in front; in the foreground the
                // event is only logged.
                boolean applicationInForeground = isAppInForeground();

                if (!applicationInForeground) {
                    Logger.error("BIF application is in background or killed");
                    try {
                        // If status or createdAt is absent, getValue() returns null and toString
                        // throws, so the catch below ends handling of this request.
                        String status = dataSnapshot.child("status").getValue().toString();
                        String createdAt = dataSnapshot.child("createdAt").getValue().toString();
                        // a malformed timestamp ends handling of this request
                        Long.parseLong(createdAt);

                        if (!status.equalsIgnoreCase("")) {
                            // The match ignores case, so "PENDING" also matches. For a pending
                            // request with no Home instance, Splash is opened. With a Home
                            // instance whose isActive is true, BringToFG is started; with one
                            // whose isActive is false, Splash is opened.
                            if (status.equalsIgnoreCase("pending")) {
                                Logger.error("BIF Home.getHomeSingleton() is Null " + (Home.getInstance() == null));

                                if (Home.getInstance() == null) {
                                    Logger.error("BIF Popup dikhao...");
                                    openSplashScreen();
                                } else {

                                    if (Home.getInstance().isActive) {
                                        Logger.error("BIF Bring the apppp");
                                        bringAppToForeground();
                                    } else {
                                        Logger.error("BIF Popup dikhao...");
                                        openSplashScreen();
                                    }

                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception from reading the fields, parsing createdAt or starting an
                        // activity ends handling of this entry only.
                        e.printStackTrace();
                    }
                } else {
                    Logger.error("BIF application is in foreground");
                }

            }

            @Override
            public void onChildRemoved(com.google.firebase.database.DataSnapshot dataSnapshot) {
                Logger.error("onChildRemoved  [ChildEventListener]  dataSnapshot " + dataSnapshot);
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                Logger.error("onCancelled [ChildEventListener] databaseError " + databaseError);
            }
        });
    }

    /**
     * Decides foreground state from the first entry of the running process list alone. It returns
     * true only if that process's name equals this package name, ignoring case, and its importance
     * is IMPORTANCE_FOREGROUND; any other importance gives false.
     */
    private boolean isAppInForeground() {
        Logger.error("applicationInForeground IN ");


        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        ActivityManager.RunningAppProcessInfo runningAppProcessInfo = runningProcesses.get(0);

        if (runningAppProcessInfo.processName.equalsIgnoreCase(getPackageName()) && runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return true;
        } else {
            return false;
        }
    }

    private void updateLocationInFirebase(final LatLng currentLatLng) {
        try {
            final DatabaseReference myDriverRef = FirebaseDatabase.getInstance().getReference("driverUpdateLocation/" + thisDriver.getId());

            // keepSynced(false) means the client does not keep this node's local copy continuously
            // synced.
            myDriverRef.keepSynced(false);

            // The node is read once before writing so that the update is skipped when device_id is
            // missing; this check and the later write are separate operations.
            myDriverRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {

                    try {
                        if (dataSnapshot.hasChild("device_id")) {
                            Map<String, Object> subUserData = new HashMap<>();
                            subUserData.put("latitude", currentLatLng.latitude);
                            subUserData.put("longitude", currentLatLng.longitude);
                            subUserData.put("last_seen_date", Utils.getCurrentDate());
                            subUserData.put("last_seen_time", Utils.getCurrentTime());

                            // updateChildren merges only these four keys, leaving device_id and
                            // every other child of the node untouched; date and time come from
                            // Utils as separate values.
                            myDriverRef.updateChildren(subUserData);

                            Logger.error("Driver latest location updated in FB from OnlineStatusService");
                        } else {
                            Logger.info("Driver maybe Suspended, Rejected or Force logout , no need to update !!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


                @Override
                public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                    Logger.error("FLO onCancelled updateLocationFirebaseDriverList " + databaseError);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("Exception In updateLiveLocation While Updating FireBase  " + e.toString());
        }


    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context, not
     * from an activity.
     */
    void bringAppToForeground() {
        Intent myIntent = new Intent(getApplicationContext(), BringToFG.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(myIntent);
    }

    /**
     * Same launch as bringAppToForeground but targeting Splash, used when no active Home instance
     * exists.
     */
    void openSplashScreen() {
        Intent myIntent = new Intent(getApplicationContext(), Splash.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(myIntent);
    }

    void startLocationUpdates() {
        locationClient = new FusedLocationProviderClient(this);

        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(updateInterval);

        // Each fix's callback runs on the main looper and triggers one read and at most one write
        // in updateLocationInFirebase.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                Logger.error("LatLng received in OnlineStatusService " + locationResult.getLastLocation().getLatitude() + "," + locationResult.getLastLocation().getLongitude());
                // Only the latest location of a batch is forwarded; bearing and accuracy are
                // dropped.
                updateLocationInFirebase(new LatLng(locationResult.getLastLocation().getLatitude(), locationResult.getLastLocation().getLongitude()));

            }
        };

        // updates are requested only when both location permissions are granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ) {
            // Without both grants no fixes arrive and the driver node is never updated, while the
            // queue listener still works.
            locationClient.requestLocationUpdates(locationRequest, locationCallback, getMainLooper());
        }
    }

}
