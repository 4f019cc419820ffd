package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK's Marker: a dot on the map that can move and turn. */
public class Marker extends Overlay {
    private volatile LatLng position;
    private final boolean flat;
    private volatile float rotate;

    Marker(BaiduMap map, LatLng position, boolean flat, float rotate) {
        super(map);
        this.position = position;
        this.flat = flat;
        this.rotate = rotate;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.changed();
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
        map.changed();
    }

    public boolean isFlat() {
        return flat;
    }
}
