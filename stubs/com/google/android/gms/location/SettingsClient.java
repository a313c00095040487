// Stand-in for the fused location provider (com.google.android.gms.location, a device service), which can't run here.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

/** Checks the device's location providers against what location requests need. */
public class SettingsClient {
    private final Context context;

    public SettingsClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Succeeds if no request needs an active provider or one of the providers the requests need
     * (high accuracy: GPS or network; balanced / low power: network) is present and enabled.
     * Otherwise fails with a ResolvableApiException (RESOLUTION_REQUIRED; its resolution opens
     * the system location settings) when a needed provider exists but is off, or with an
     * ApiException (SETTINGS_CHANGE_UNAVAILABLE) when none exists.
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> existing = locationManager.getAllProviders();
        boolean gpsPresent = existing.contains(LocationManager.GPS_PROVIDER);
        boolean networkPresent = existing.contains(LocationManager.NETWORK_PROVIDER);
        boolean gpsUsable = gpsPresent && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkUsable = networkPresent && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        boolean needed = false;
        boolean satisfied = false;
        boolean fixable = false;
        for (LocationRequest locationRequest : request.requests) {
            for (String provider : locationRequest.providers()) {
                if (LocationManager.GPS_PROVIDER.equals(provider)) {
                    needed = true;
                    satisfied |= gpsUsable;
                    fixable |= gpsPresent;
                } else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
                    needed = true;
                    satisfied |= networkUsable;
                    fixable |= networkPresent;
                }
            }
        }

        if (!needed || satisfied) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        if (fixable) {
            PendingIntent resolution = PendingIntent.getActivity(context, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            return Tasks.forException(new ResolvableApiException(
                    new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location settings are not satisfied.", resolution)));
        }
        return Tasks.forException(new ApiException(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE,
                "Location settings can't be changed to meet the requirements.")));
    }
}
