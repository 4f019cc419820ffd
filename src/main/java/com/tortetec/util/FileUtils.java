/*
 * Null paths and files give false instead of throwing; delete also gives false when the file is
 * not there.
 */
package com.tortetec.util;

import java.io.File;

/** Plain file checks and deletes on the phone. */
public class FileUtils {

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }
}
