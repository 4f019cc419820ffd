package org.xutils;

import android.app.Application;

/**
 * Stand-in for xUtils3's entry point (not served by any registry here): Ext.init keeps the
 * application; http() downloads files.
 */
public final class x {

    private static final HttpManager HTTP = new HttpManager();

    private x() {
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static class Ext {
        private static Application app;

        public static void init(Application application) {
            app = application;
        }
    }
}
