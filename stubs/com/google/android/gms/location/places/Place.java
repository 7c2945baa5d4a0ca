package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/** Stand-in for Play services' Place: where a chosen place is. */
public interface Place {
    LatLng getLatLng();
}
