/* Stand-in for Google Play services (not on this machine), over Android's own LocationManager. */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
    private final LocationManager locationManager;

    SettingsClient(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    /** Succeeds when each request's provider is on; else the location settings screen resolves it. */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        for (LocationRequest each : request.requests) {
            if (!locationManager.isProviderEnabled(each.provider())) {
                return new Task<>(null, new ResolvableApiException(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), each.provider() + " is off"));
            }
        }
        return new Task<>(new LocationSettingsResponse(), null);
    }
}
