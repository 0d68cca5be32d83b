/*
 * Server reply with shops, the weather and a message; shops is null, not empty, when the key is
 * missing.
 */
package com.norvivo.taho.shipper.respone;

import com.norvivo.taho.shipper.model.Shop;
import com.norvivo.taho.shipper.model.Weather;

import java.util.List;

public class GenOrderRespone {

    private List<Shop> shops;
    private Weather weather;
    private String message;

    public List<Shop> getShops() {
        return shops;
    }

    public Weather getWeather() {
        return weather;
    }

    public String getMessage() {
        return message;
    }
}
