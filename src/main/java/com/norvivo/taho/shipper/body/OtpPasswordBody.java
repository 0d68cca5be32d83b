/*
 * Request body that sets a new password for a phone number, using the one-time code sent to it.
 */
package com.norvivo.taho.shipper.body;

import com.google.gson.annotations.SerializedName;

public class OtpPasswordBody {
    String phone;
    String otp;
    String password;
    @SerializedName("password_confirmation")
    String passwordConfirmation;

    /**
     * Values are stored as given; nothing here checks that the two passwords match.
     */
    public OtpPasswordBody(String phone, String otp, String password, String passwordConfirmation) {
        this.phone = phone;
        this.otp = otp;
        this.password = password;
        this.passwordConfirmation = passwordConfirmation;
    }
}
