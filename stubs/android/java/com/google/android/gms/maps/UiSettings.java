// Stands in for Google Maps' UiSettings (play-services-maps); there are no map controls to show.
package com.google.android.gms.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
