package com.google.android.gms.maps.model;

/** Stand-in for the Maps SDK's BitmapDescriptor: the stand-in map draws no icons. */
public final class BitmapDescriptor {
}
