// Stand-in for the fused location provider (com.google.android.gms.location, a device service), which can't run here.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

/** Status codes of a failed location settings check (RESOLUTION_REQUIRED comes from CommonStatusCodes). */
public final class LocationSettingsStatusCodes extends CommonStatusCodes {
    /** The settings are not met and can't be changed on this device (no such provider). */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
