// Stand-in for the maps SDK UI settings: keeps the my-location button flag.
package com.google.android.gms.maps;

public class UiSettings {
    public boolean myLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }
}
