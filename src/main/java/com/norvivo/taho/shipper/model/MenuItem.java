/*
 * One line of an order, read by Gson: name, avatar, share link and unit, plus quantity and unit
 * price as the server's strings.
 */
package com.norvivo.taho.shipper.model;

import com.google.gson.annotations.SerializedName;

public class MenuItem {

    private String name;
    private String avatar;
    @SerializedName("share_url")
    private String shareUrl;
    /**
     * These are text, not numbers, so no arithmetic is done on them here.
     */
    @SerializedName("quantity_format")
    private String quantityFormat;
    @SerializedName("unit_price_format")
    private String unitPriceFormat;
    private String unit;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getQuantityFormat() {
        return quantityFormat;
    }

    public String getUnitPriceFormat() {
        return unitPriceFormat;
    }

    public String getUnit() {
        return unit;
    }
}
