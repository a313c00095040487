// Stand-in for the fused location provider (com.google.android.gms.location, a device service), which can't run here.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers the fixes of Android's LocationManager: each request registers a LocationListener,
 * on the given Looper, with each provider its priority draws on (GPS only with
 * ACCESS_FINE_LOCATION), at the request's fastest interval; every fix reaches the callback as a
 * one-location LocationResult.
 */
public class FusedLocationProviderClient {
    private final Context context;
    private final LocationManager locationManager;
    private final Map<LocationCallback, List<LocationListener>> registrations = new HashMap<>();

    public FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts delivering fixes to the callback on the looper (null = the calling thread's); a
     * callback already registered is re-registered with the new request.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        List<String> providers = allowedProviders(request.providers());
        if (looper == null) {
            looper = Looper.myLooper();
        }
        if (looper == null) {
            throw new IllegalStateException("Can't create handler inside thread that has not called Looper.prepare()");
        }
        unregister(callback);
        List<LocationListener> listeners = new ArrayList<>();
        for (String provider : providers) {
            LocationListener listener = location ->
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            locationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, listener, looper);
            listeners.add(listener);
        }
        registrations.put(callback, listeners);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        unregister(callback);
        return Tasks.forResult(null);
    }

    private void unregister(LocationCallback callback) {
        List<LocationListener> listeners = registrations.remove(callback);
        if (listeners != null) {
            for (LocationListener listener : listeners) {
                locationManager.removeUpdates(listener);
            }
        }
    }

    /** The wanted providers that exist on the device and that the app's permissions allow. */
    private List<String> allowedProviders(String[] wanted) {
        boolean fine = granted(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarse = granted(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!fine && !coarse) {
            throw new SecurityException("Client must have ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission "
                    + "to perform any location operations.");
        }
        List<String> existing = locationManager.getAllProviders();
        List<String> providers = new ArrayList<>();
        for (String provider : wanted) {
            if (LocationManager.GPS_PROVIDER.equals(provider) && !fine) {
                continue;
            }
            if (existing.contains(provider)) {
                providers.add(provider);
            }
        }
        return providers;
    }

    private boolean granted(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
