/*
 * Request body for changing the password: the current one and the new one twice, under snake_case
 * keys.
 */
package com.norvivo.taho.shipper.body;

import com.google.gson.annotations.SerializedName;

public class NewPasswordBody {
    @SerializedName("old_password")
    String oldPassword;
    @SerializedName("new_password")
    String newPassword;
    @SerializedName("new_password_confirmation")
    String newPasswordConfirmation;

    /**
     * No check is made here that the two new values match.
     */
    public NewPasswordBody(String oldPassword, String newPassword, String newPasswordConfirmation) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.newPasswordConfirmation = newPasswordConfirmation;
    }
}
