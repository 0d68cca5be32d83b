package com.norvivo.taho.shipper.body;

public class OtpBody {
    String phone;
    String otp;
}
