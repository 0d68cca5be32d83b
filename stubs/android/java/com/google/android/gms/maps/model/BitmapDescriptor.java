// Stands in for Google Maps' BitmapDescriptor (play-services-maps).
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
