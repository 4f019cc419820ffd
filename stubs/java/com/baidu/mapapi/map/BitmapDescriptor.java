package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's BitmapDescriptor: a marker's icon, which the stand-in draws as a dot. */
public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
