package com.tortetec.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The camera's address, the phone's media folders and small helpers shared by the screens.
 */
public class Util {

    /** The media root and its three folders, under the external storage directory. */
    public static String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DashCam";
    /**
     * These paths are computed once, when the class loads.
     */
    public static String local_movie_path = path + "/Movie";
    public static String local_photo_path = path + "/Photo";
    public static String local_thumbnail_path = path + "/Thumbnail";

    /** The live view streams, set from the camera's answer to 2019 (or 9994). */
    public static String movie_url;
    public static String photo_url;

    public enum WIFI_AP_STATE {
        WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
    }

    /**
     * The camera's bare host (no scheme, no port): the system property device.ip, by default the
     * address the camera gives itself on its own Wi-Fi.
     */
    public static String getDeciceIP() {
        // Read on every call, so a changed property takes effect at once.
        return System.getProperty("device.ip", "192.168.1.254");
    }

    /**
     * True when word stands in text on its own: a word character at either end of word must not
     * touch another word character in text ("on" is not found in "done", "-256" is in ">-256<").
     */
    public static boolean isContainExactWord(String text, String word) {
        // An empty word would match anywhere, so it counts as absent.
        if (text == null || word == null || word.isEmpty()) {
            return false;
        }
        String regex = Pattern.quote(word);
        // A boundary is needed only at an end that is a word character. "-256" is found in
        // ">-256<" and also in "x-256".
        if (isWordChar(word.charAt(0))) {
            regex = "(?<![A-Za-z0-9_])" + regex;
        }
        if (isWordChar(word.charAt(word.length() - 1))) {
            regex = regex + "(?![A-Za-z0-9_])";
        }
        return Pattern.compile(regex).matcher(text).find();
    }

    private static boolean isWordChar(char c) {
        // Only ASCII letters, digits and underscore count, matching the lookarounds. "é" next to a
        // word does not stop a match.
        return c == '_' || (c < 128 && Character.isLetterOrDigit(c));
    }

    public static void checkLocalFolder() {
        for (String dir : new String[]{path, local_movie_path, local_photo_path, local_thumbnail_path}) {
            // Folders that already exist are left as they are.
            new File(dir).mkdirs();
        }
    }

    /** Free bytes where the media folders are kept. */
    public static long getAvailableInternalMemorySize() {
        // Usable space leaves out what the system keeps back, so it can be less than free space.
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    /** Where a camera file of that name is kept: photos (JPG) and movies have folders of their own. */
    public static File newFile(String name) {
        // "JPG" must stand as a word and matches with case. "a.JPG" goes to photos; "a.JPGX" and
        // "a.jpg" go to movies.
        String dir = isContainExactWord(name, "JPG") ? local_photo_path : local_movie_path;
        // Only the last part of a '/' path is kept: "DCIM/a.MP4" becomes a.MP4 in the movie
        // folder.
        return new File(dir, new File(name).getName());
    }

    /** True when the file is there whole: its length is the size the camera gives. */
    public static boolean isFileCompile(Context context, File file, String size) {
        try {
            // A null or non-numeric size counts as incomplete, and so does a file longer than the
            // size.
            return file.exists() && file.length() == Long.parseLong(size);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Has the media scanner index (or, for a deleted file, forget) the file or folder. */
    public static void scannerDcimFile(File file, Context context) {
        if (file != null) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        }
    }

    public static boolean isSimplifiedChinese() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // Chinese in simplified script. The script Hant, or the regions TW, HK or MO, count as
        // traditional. Plain "zh" counts as simplified.
        return "zh".equals(locale.getLanguage()) && !"Hant".equals(locale.getScript())
                && !"TW".equals(country) && !"HK".equals(country) && !"MO".equals(country);
    }

    /** Closes a stream or file that may not have been opened, printing a failure to close. */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
