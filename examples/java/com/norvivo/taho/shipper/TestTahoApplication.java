package com.norvivo.taho.shipper;

import com.facebook.soloader.SoLoader;

/**
 * The host's part of the app under Robolectric, which uses this class in place of TahoApplication:
 * Fresco's native loader has no library folder there, so it is put in test mode first.
 */
public class TestTahoApplication extends TahoApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
