// Stands in for Google Play services' GoogleApiClient (play-services-base); only the callbacks
// interface that MapActivity implements.
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface GoogleApiClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }
}
