package com.norvivo.taho.shipper.body;

import com.google.gson.annotations.SerializedName;
import com.norvivo.taho.shipper.utils.Constrant;

/**
 * Refresh-token grant; the client id, secret and scope are taken from Constrant.
 */
public class TokenBody {
    @SerializedName("grant_type")
    String grantType;
    @SerializedName("client_id")
    String clientId;
    @SerializedName("client_secret")
    String clientSecret;
    String scope;
    @SerializedName("refresh_token")
    String refreshToken;

    public TokenBody(String grantType, String refreshToken) {
        this.grantType = grantType;
        this.clientId = Constrant.clientID;
        this.clientSecret = Constrant.clientSecrect;
        this.scope = Constrant.scope;
        this.refreshToken = refreshToken;
    }
}
