/*
 * One order as Gson reads it from the server's JSON: its customer, warehouse, line items and
 * status. Money and delivery type come as ready strings for display, while positions are doubles
 * and the expiry is a count of seconds.
 */
package com.norvivo.taho.shipper.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Status: -1 cancelled, 1 received, 2 delivering, 3 delivered.
 */
public class OrderItem {

    private int id;
    /**
     * An int, so an absent status reads as 0, which none of the listed codes uses.
     */
    private int status;
    /**
     * Null, not empty, when the JSON has no details.
     */
    private List<MenuItem> details;
    @SerializedName("customer_name")
    private String customerName;
    @SerializedName("customer_address")
    private String customerAddress;
    @SerializedName("customer_phone")
    private String customerPhone;
    @SerializedName("delivery_type_format")
    private String deliveryTypeFormat;
    private String note;
    @SerializedName("shipping_format")
    private String shippingFormat;
    @SerializedName("total_format")
    private String totalFormat;
    @SerializedName("deliver_at")
    private String deliverAt;
    /**
     * Seconds since the epoch.
     */
    @SerializedName("expired_at_timestamp")
    private long expiredAtTimestamp;
    @SerializedName("warehouse_name")
    private String warehouseName;
    @SerializedName("warehouse_address")
    private String warehouseAddress;
    @SerializedName("warehouse_phone")
    private String warehousePhone;
    /**
     * A missing coordinate reads as 0.0, so a real zero and an absent value look the same.
     */
    @SerializedName("warehouse_lat")
    private double warehouseLat;
    @SerializedName("warehouse_long")
    private double warehouseLong;
    /**
     * A second position besides the warehouse one, with the same 0.0 default.
     */
    private double latitude;
    private double longitude;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Hands out the stored list itself, so changing it changes this order.
     */
    public List<MenuItem> getDetails() {
        return details;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public String getDeliveryTypeFormat() {
        return deliveryTypeFormat;
    }

    public String getNote() {
        return note;
    }

    public String getShippingFormat() {
        return shippingFormat;
    }

    public String getTotalFormat() {
        return totalFormat;
    }

    public String getDeliverAt() {
        return deliverAt;
    }

    /**
     * Seconds: multiply by 1000 before comparing with System.currentTimeMillis(); for example
     * 1700000000 becomes 1700000000000.
     */
    public long getExpiredAtTimestamp() {
        return expiredAtTimestamp;
    }

    public String getWarehouseName() {
        return warehouseName;
    }

    public String getWarehouseAddress() {
        return warehouseAddress;
    }

    public String getWarehousePhone() {
        return warehousePhone;
    }

    public double getWarehouseLat() {
        return warehouseLat;
    }

    public double getWarehouseLong() {
        return warehouseLong;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
