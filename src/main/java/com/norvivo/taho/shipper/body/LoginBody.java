package com.norvivo.taho.shipper.body;

/**
 * Password grant; the client id, secret and scope come from ClientTokenBody.
 */
public class LoginBody extends ClientTokenBody {
    String username;
    String password;

    public LoginBody(String grantType, String username, String password) {
        this.grantType = grantType;
        this.username = username;
        this.password = password;
    }
}
