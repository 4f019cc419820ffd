package com.tortetec.util;

/** Told the outcome of a WPS request that WifiAPUtil made. */
public interface WifiListener {
    void onWpsCallback(String result);
}
