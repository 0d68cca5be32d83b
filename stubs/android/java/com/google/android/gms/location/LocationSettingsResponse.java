// Stands in for Google Play services' LocationSettingsResponse (play-services-location).
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
