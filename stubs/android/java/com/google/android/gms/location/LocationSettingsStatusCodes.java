// Stands in for Google Play services' LocationSettingsStatusCodes (play-services-location).
package com.google.android.gms.location;

public class LocationSettingsStatusCodes {

    public static final int RESOLUTION_REQUIRED = 6;
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;
}
