package cn.woblog.android.downloader;

import android.content.Context;

import cn.woblog.android.downloader.config.Config;

/**
 * Stand-in for the woblog downloader's DownloadService (not served by any registry here). Nothing
 * in the app downloads through it: MyApp.initDown, its only caller, is never called.
 */
public class DownloadService {

    /**
     * Returns nothing and sets up nothing, unlike the library, which gives back its download
     * manager.
     */
    public static void getDownloadManager(Context context, Config config) {
    }
}
