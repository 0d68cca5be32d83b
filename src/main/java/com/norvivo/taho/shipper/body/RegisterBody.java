package com.norvivo.taho.shipper.body;

import com.google.gson.annotations.SerializedName;

public class RegisterBody {
    String name;
    String phone;
    String password;
    @SerializedName("password_confirmation")
    String passwordConfirmation;
}
