package com.google.android.gms.maps;

/** Stand-in for the Maps SDK's UiSettings: the map it belongs to draws no controls. */
public class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
    }
}
