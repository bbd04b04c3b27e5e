/* Stand-in for Google Play services (not on this machine), over Android's own LocationManager. */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    long interval;
    long fastestInterval;
    int priority = 102;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /** High accuracy asks for GPS, any other priority for the network provider. */
    String provider() {
        return priority == PRIORITY_HIGH_ACCURACY ? android.location.LocationManager.GPS_PROVIDER : android.location.LocationManager.NETWORK_PROVIDER;
    }
}
