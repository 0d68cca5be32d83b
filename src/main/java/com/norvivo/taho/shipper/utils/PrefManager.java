/*
 * Persists credentials and the device ID in Tray AppPreferences and stores each Credential as Gson
 * JSON under a fixed key. User and client credentials use separate keys but the same save, load
 * and clear steps, and a missing key loads as null. Saving or loading the device ID also copies it
 * into Constrant.deviceID, so push registration can read it without a Context.
 */
package com.norvivo.taho.shipper.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.norvivo.taho.shipper.model.Credential;

import net.grandcentrix.tray.AppPreferences;

public class PrefManager {

    private AppPreferences prefs;
    private final String CREDENTIAL = "credential";
    private final String CLIENTCREDENTIAL = "client-credential";
    private final String DEVICE = "deviceID";

    public PrefManager(Context context) {
        prefs = new AppPreferences(context);
    }

    public void saveCredential(Credential credential) {
        // A null credential is ignored and leaves any stored one in place.
        if (credential == null) {
            return;
        }
        // calculateRealExpiresIn runs before serializing, so whatever it sets on the credential is
        // stored in the JSON with it.
        credential.calculateRealExpiresIn();
        String data = new Gson().toJson(credential);
        prefs.put(CREDENTIAL, data);
    }

    public void clearCredential() {
        prefs.remove(CREDENTIAL);
    }

    public void saveClientCredential(Credential credential) {
        if (credential == null) {
            return;
        }
        credential.calculateRealExpiresIn();
        String data = new Gson().toJson(credential);
        prefs.put(CLIENTCREDENTIAL, data);
    }

    public void clearClientCredential() {
        prefs.remove(CLIENTCREDENTIAL);
    }

    public Credential loadClientCredential() {
        String data = prefs.getString(CLIENTCREDENTIAL, null);
        if (data == null) {
            return null;
        }
        return new Gson().fromJson(data, Credential.class);
    }

    public Credential loadCredential() {
        String data = prefs.getString(CREDENTIAL, null);
        if (data == null) {
            return null;
        }
        return new Gson().fromJson(data, Credential.class);
    }

    public void saveDevice(String deviceID) {
        if (deviceID == null) {
            return;
        }
        prefs.put(DEVICE, deviceID);
        // Mirrors the saved ID into the static field that MyFirebaseMessagingService reads when it
        // registers the device.
        Constrant.deviceID = deviceID;
    }

    public void clearDevice() {
        prefs.remove(DEVICE);
    }

    public String loadDevice() {
        String deviceID = prefs.getString(DEVICE, null);
        if (deviceID == null) {
            return null;
        }
        Constrant.deviceID = deviceID;
        return deviceID;
    }
}
