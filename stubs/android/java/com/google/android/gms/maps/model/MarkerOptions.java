// Stands in for Google Maps' MarkerOptions (play-services-maps): the map draws nothing, so the
// options are taken and not kept.
package com.google.android.gms.maps.model;

public class MarkerOptions {

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        return this;
    }
}
