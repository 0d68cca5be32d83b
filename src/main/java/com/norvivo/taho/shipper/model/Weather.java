/*
 * Current weather as the server sends it; temperature is text, so any unit or rounding comes with
 * it.
 */
package com.norvivo.taho.shipper.model;

/**
 * icon is an image URL.
 */
public class Weather {

    private String temperature;
    private String description;
    private String icon;

    public String getTemperature() {
        return temperature;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }
}
