/* Stand-in for Google Play services (not on this machine), over Android's own LocationManager. */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
