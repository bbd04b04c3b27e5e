/* Stand-in for Google Play services (not on this machine), over Android's own LocationManager. */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(locationManager(activity));
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(locationManager(activity));
    }

    private static LocationManager locationManager(Activity activity) {
        return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }
}
