package com.norvivo.taho.shipper.respone;

/**
 * status is 1 when the server did what was asked.
 */
public class MessageRespone {

    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
