/*
 * Request body describing this device, written under its field names or the snake_case keys given.
 */
package com.norvivo.taho.shipper.body;

import com.google.gson.annotations.SerializedName;

/**
 * type is the push service (Constrant.typePushNotification) and token its device token.
 */
public class DeviceBody {
    String did;
    String type;
    String token;
    @SerializedName("device_name")
    String deviceName;
    @SerializedName("os_version")
    String osVersion;

    /**
     * All five values are stored as given; Gson leaves a null field out of the JSON.
     */
    public DeviceBody(String did, String type, String token, String deviceName, String osVersion) {
        this.did = did;
        this.type = type;
        this.token = token;
        this.deviceName = deviceName;
        this.osVersion = osVersion;
    }
}
