package com.pelveren.crypt;

import android.content.Context;

/**
 * Hook of the app's own string and resource protection. That layer is not part of this source
 * tree and is not rebuilt here: init only lets MyApp's call stand, and does nothing.
 */
public class CryptUtil {

    /**
     * Static only.
     */
    private CryptUtil() {
    }

    public static void init(Context context) {
    }
}
