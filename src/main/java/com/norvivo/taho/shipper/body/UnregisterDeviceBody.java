/*
 * Request body holding a device id and a scope that the constructor fills from Constrant.scope;
 * both fields can still be changed through their setters.
 */
package com.norvivo.taho.shipper.body;

import com.norvivo.taho.shipper.utils.Constrant;

public class UnregisterDeviceBody {
    String did;
    String scope;

    public UnregisterDeviceBody(String did) {
        this.did = did;
        this.scope = Constrant.scope;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
