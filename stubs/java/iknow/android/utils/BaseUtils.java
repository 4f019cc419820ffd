package iknow.android.utils;

import android.content.Context;

/**
 * Stand-in for iknow's android-utils BaseUtils (not served by any registry here): it keeps the
 * application context for the trimmer's helpers.
 */
public class BaseUtils {

    private static Context context;

    public static void init(Context app) {
        context = app.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
