// Stands in for Google Maps' Marker (play-services-maps): one per marker added to the map.
package com.google.android.gms.maps.model;

public class Marker {
}
