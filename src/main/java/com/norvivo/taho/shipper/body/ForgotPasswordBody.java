/*
 * Request body with the phone number whose password should be reset.
 */
package com.norvivo.taho.shipper.body;

public class ForgotPasswordBody {
    String phone;

    public ForgotPasswordBody(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
