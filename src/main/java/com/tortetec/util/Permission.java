package com.tortetec.util;

import android.Manifest;

/** The runtime permissions the screens ask for, in groups. */
public class Permission {

    public static final class Group {
        /**
         * Reading and writing external storage are kept together as one group.
         */
        public static final String[] STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
