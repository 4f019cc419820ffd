package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's Overlay: a shape on a BaiduMap, which redraws when it changes. */
public abstract class Overlay {
    final BaiduMap map;

    Overlay(BaiduMap map) {
        this.map = map;
    }
}
