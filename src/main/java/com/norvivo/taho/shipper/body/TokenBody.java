package com.norvivo.taho.shipper.body;

import com.google.gson.annotations.SerializedName;

/**
 * Refresh-token grant; the client id, secret and scope come from ClientTokenBody.
 */
public class TokenBody extends ClientTokenBody {
    @SerializedName("refresh_token")
    String refreshToken;

    public TokenBody(String grantType, String refreshToken) {
        this.grantType = grantType;
        this.refreshToken = refreshToken;
    }
}
