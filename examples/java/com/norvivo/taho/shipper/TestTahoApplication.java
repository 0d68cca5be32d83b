package com.norvivo.taho.shipper;

import android.provider.Settings;

import com.facebook.soloader.SoLoader;

/**
 * The host's part of the app under Robolectric, which uses this class in place of TahoApplication:
 * the device gets an ANDROID_ID as a real one has, and Fresco's native loader, which has no
 * library folder there, is put in test mode.
 */
public class TestTahoApplication extends TahoApplication {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
