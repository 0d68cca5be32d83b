/*
 * A shop's name, address and position as read from the server; latitude and longitude are plain
 * doubles that read as 0.0 when the JSON leaves them out.
 */
package com.norvivo.taho.shipper.model;

import java.io.Serializable;

/**
 * Serializable because it is held by the Serializable User.
 */
public class Shop implements Serializable {

    private String name;
    private String address;
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
