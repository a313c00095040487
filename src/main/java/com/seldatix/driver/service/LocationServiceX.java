/*
 * Keeps a foreground service running that asks the fused location provider for high-accuracy fixes
 * about every 15 seconds, and rebroadcasts each fix as an implicit broadcast with action
 * "loc_update". onCreate posts the ongoing notification on API 26 and above, then starts updates.
 * onDestroy removes the same callback, so locationClient and locationCallback are shared between
 * the two and are set together in startLocationUpdates. Nothing is bound; onBind returns null.
 */
package com.seldatix.driver.service;

import android.Manifest;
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

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.seldatix.driver.Home;
import com.seldatix.driver.R;

public class LocationServiceX extends Service {
    LocationRequest locationRequest;
    FusedLocationProviderClient locationClient;

    private LocationCallback locationCallback;


    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

    @Override
    public void onCreate() {

        // Below API 26 no notification is posted and the service runs as an ordinary started
        // service; location updates are requested in both cases.
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "iddd";
            Intent notificationIntent = new Intent(this, Home.class);
            // Tapping the notification opens Home. Request code 0 with FLAG_UPDATE_CURRENT reuses
            // one PendingIntent, and FLAG_IMMUTABLE stops receivers from altering it.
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
                    .setContentText(getString(R.string.connecteg_through_map))
                    .setContentIntent(createPendingIntent)
                    .setSmallIcon(R.mipmap.logo)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .build();

            startForeground(11111, notification);
        }

        startLocationUpdates();


    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it; the recreated
        // instance runs onCreate again and so registers for location updates again.
        return Service.START_STICKY;
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (locationClient != null) {
                // locationCallback is assigned in the same call that creates locationClient, so a
                // non-null client means the callback built alongside it is the one removed.
                locationClient.removeLocationUpdates(locationCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (Build.VERSION.SDK_INT >= 26) {
            // Passing true also removes the ongoing notification.
            stopForeground(true);
        }


    }

    void startLocationUpdates() {
        locationClient = new FusedLocationProviderClient(this);

        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(15000);


        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                // Each fix is sent as strings built by concatenation, so receivers must parse
                // them; for example, latitude 12.5 arrives as "12.5". Only the batch's last
                // location is used.
                Intent i = new Intent("loc_update");
                i.putExtra("lat", locationResult.getLastLocation().getLatitude() + "");
                i.putExtra("lon", locationResult.getLastLocation().getLongitude() + "");
                i.putExtra("bearing", locationResult.getLastLocation().getBearing() + "");

                sendBroadcast(i);
            }
        };


        // updates are requested only when both location permissions are granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ) {
            // Without both grants no request is made, and the service keeps running without ever
            // broadcasting.
            locationClient.requestLocationUpdates(locationRequest, locationCallback, getMainLooper());
        }
    }
}
