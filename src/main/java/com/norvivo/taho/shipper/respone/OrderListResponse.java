package com.norvivo.taho.shipper.respone;

import com.google.gson.annotations.SerializedName;
import com.norvivo.taho.shipper.model.OrderItem;

import java.util.List;

/**
 * One page of orders; more pages remain while currentPage is below lastPage.
 */
public class OrderListResponse {

    private List<OrderItem> data;
    @SerializedName("current_page")
    private int currentPage;
    @SerializedName("last_page")
    private int lastPage;

    public List<OrderItem> getData() {
        return data;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getLastPage() {
        return lastPage;
    }
}
