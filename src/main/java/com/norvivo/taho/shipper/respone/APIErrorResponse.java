package com.norvivo.taho.shipper.respone;

/**
 * Body of an error reply; empty (null message) when the body could not be parsed.
 */
public class APIErrorResponse {

    private String message;

    public String getMessage() {
        return message;
    }
}
