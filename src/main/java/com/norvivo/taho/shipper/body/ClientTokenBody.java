/*
 * Request body for the client-credentials grant, written under the snake_case names given.
 */
package com.norvivo.taho.shipper.body;

import com.google.gson.annotations.SerializedName;
import com.norvivo.taho.shipper.utils.Constrant;

/**
 * Client-credentials grant, all from Constrant; the other grants extend it.
 */
public class ClientTokenBody {
    @SerializedName("grant_type")
    String grantType;
    @SerializedName("client_id")
    String clientId;
    @SerializedName("client_secret")
    String clientSecret;
    String scope;

    /**
     * Subclasses run this implicitly and then overwrite grantType, so they keep the client id,
     * secret and scope.
     */
    public ClientTokenBody() {
        this.grantType = "client_credentials";
        this.clientId = Constrant.clientID;
        this.clientSecret = Constrant.clientSecrect;
        this.scope = Constrant.scope;
    }
}
