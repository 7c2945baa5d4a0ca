package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in for the Maps SDK's Marker: its id, its position and the map's markers it is in. */
public final class Marker {
    private final String id;
    private final LatLng position;
    private final List<Marker> markers;

    public Marker(String id, LatLng position, List<Marker> markers) {
        this.id = id;
        this.position = position;
        this.markers = markers;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        markers.remove(this);
    }
}
