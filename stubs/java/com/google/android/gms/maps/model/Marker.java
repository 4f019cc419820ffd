package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/** Stand-in for Google Maps' Marker: a dot on the map that can move and turn. */
public class Marker {
    private final GoogleMap map;
    /**
     * Flatness is fixed once the marker is built, unlike the Maps SDK's Marker, which also has
     * setFlat.
     */
    private final boolean flat;
    private volatile LatLng position;
    private volatile float rotation;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.flat = options.flat;
        this.position = options.position;
        this.rotation = options.rotation;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.changed();
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        map.changed();
    }

    public boolean isFlat() {
        return flat;
    }
}
