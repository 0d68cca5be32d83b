// Stands in for Google Play services' LocationSettingsRequest (play-services-location).
package com.google.android.gms.location;

public class LocationSettingsRequest {

    public static class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
