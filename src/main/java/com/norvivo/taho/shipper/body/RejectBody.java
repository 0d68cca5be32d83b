/*
 * Request body carrying the free-text reason for a rejection.
 */
package com.norvivo.taho.shipper.body;

public class RejectBody {
    String reason;

    public RejectBody(String reason) {
        this.reason = reason;
    }
}
