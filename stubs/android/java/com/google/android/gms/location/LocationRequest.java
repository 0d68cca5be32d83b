// Stands in for Google Play services' LocationRequest (play-services-location); only the interval
// is used, as the LocationManager update interval.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
