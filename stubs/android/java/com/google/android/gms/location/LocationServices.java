// Stands in for Google Play services' LocationServices (play-services-location), whose clients
// need the Google Play services app; these read Android's own LocationManager instead.
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient();
    }
}
