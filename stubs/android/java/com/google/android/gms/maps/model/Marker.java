// Stands in for Google Maps' Marker (play-services-maps): the options it was added with.
package com.google.android.gms.maps.model;

public class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public MarkerOptions getOptions() {
        return options;
    }
}
