package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' MarkerOptions (the icon and its anchor are taken and dropped: markers are drawn as dots). */
public class MarkerOptions {
    LatLng position;
    boolean flat;
    float rotation;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }
}
