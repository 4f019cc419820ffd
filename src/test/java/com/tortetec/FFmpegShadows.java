package com.tortetec;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * FFmpegAndroid under Robolectric (robolectric.properties names these shadows).
 */
public class FFmpegShadows {

    /**
     * Util.isDebug writes "flags &= FLAG_DEBUGGABLE" into the app's ApplicationInfo. On a device
     * that object is the app's own copy; under Robolectric it is the package manager's, so the app
     * would count as uninstalled and no activity would resolve. This only reads the flag.
     */
    @Implements(className = "com.github.hiteshsondhi88.libffmpeg.Util", isInAndroidSdk = false)
    public static class ShadowUtil {
        @Implementation
        protected static boolean isDebug(Context context) {
            // Tests the bit without assigning to flags, so the package manager's ApplicationInfo
            // stays unchanged.
            return (context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }

    /**
     * The library's binaries are Android executables, which this host cannot run: it reports no
     * supported CPU, so loadBinary throws FFmpegNotSupportedException as on such a device.
     */
    @Implements(className = "com.github.hiteshsondhi88.libffmpeg.CpuArchHelper", isInAndroidSdk = false)
    public static class ShadowCpuArchHelper {
        @Implementation
        @SuppressWarnings({"unchecked", "rawtypes"})
        protected static Object getCpuArch() throws ClassNotFoundException {
            // The enum is looked up by name, so Enum.valueOf needs the raw Class cast, hence the
            // suppressed warnings. A missing NONE constant would throw IllegalArgumentException.
            return Enum.valueOf((Class) Class.forName("com.github.hiteshsondhi88.libffmpeg.CpuArch"), "NONE");
        }
    }
}
