package com.norvivo.taho.shipper.body;

import com.google.gson.annotations.SerializedName;
import com.norvivo.taho.shipper.utils.Constrant;

/**
 * Password grant; the client id, secret and scope are taken from Constrant.
 */
public class LoginBody {
    @SerializedName("grant_type")
    String grantType;
    @SerializedName("client_id")
    String clientId;
    @SerializedName("client_secret")
    String clientSecret;
    String scope;
    String username;
    String password;

    public LoginBody(String grantType, String username, String password) {
        this.grantType = grantType;
        this.clientId = Constrant.clientID;
        this.clientSecret = Constrant.clientSecrect;
        this.scope = Constrant.scope;
        this.username = username;
        this.password = password;
    }
}
