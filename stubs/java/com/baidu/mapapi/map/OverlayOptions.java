package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's OverlayOptions: what BaiduMap.addOverlay makes an Overlay of. */
public abstract class OverlayOptions {

    abstract Overlay create(BaiduMap map);
}
