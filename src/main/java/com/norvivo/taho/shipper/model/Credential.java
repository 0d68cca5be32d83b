package com.norvivo.taho.shipper.model;

import com.google.gson.annotations.SerializedName;

/**
 * expiresAt (epoch millis) is serialized with the rest, so a stored credential keeps its expiry;
 * until calculateRealExpiresIn runs it is 0 and the credential counts as expired.
 */
public class Credential {

    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("expires_in")
    private long expiresIn;
    private long expiresAt;

    public String getTokenType() {
        return tokenType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void calculateRealExpiresIn() {
        expiresAt = System.currentTimeMillis() + expiresIn * 1000;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }
}
