// Stands in for Google Maps' BitmapDescriptorFactory (play-services-maps).
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
