/*
 * Request body with a position; the constructor takes longitude before latitude.
 */
package com.norvivo.taho.shipper.body;

public class LocationBody {
    double longitude;
    double latitude;

    public LocationBody(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
