package com.tortetec.util;

import java.util.List;

/** Told the addresses found when WifiAPUtil has scanned the phone's hotspot clients. */
public interface FinishScanListener {
    /**
     * Called on the thread that did the scan, not the main thread. The list may be empty.
     */
    void onFinishScan(List<String> clients);
}
