// Stand-in for the fused location provider (com.google.android.gms.location, a device service), which can't run here.
package com.google.android.gms.location;

/** The successful outcome of SettingsClient.checkLocationSettings. */
public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
