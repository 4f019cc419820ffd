package org.xutils;

import android.app.Application;

/**
 * Stand-in for xUtils3's entry point (not served by any registry here): Ext.init keeps the
 * application.
 */
public final class x {

    private x() {
    }

    public static Application app() {
        return Ext.app;
    }

    public static class Ext {
        private static Application app;

        public static void init(Application application) {
            app = application;
        }
    }
}
