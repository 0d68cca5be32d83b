/*
 * Holds one rejection reason, set only through the constructor.
 */
package com.norvivo.taho.shipper.model;

public class Reject {

    private String reason;

    public Reject(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
