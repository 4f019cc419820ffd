package com.pelveren.xplayer.util;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone models on which XVideoView must not use the system MediaPlayer.
 */
public class Util {

    private static List<String> modelList = new ArrayList<>();

    private Util() {
    }

    /**
     * Called once at start-up. No model is known to need it yet, so the list stays empty.
     */
    public static void setModelList() {
        // A new list replaces the old one, so a list fetched earlier keeps its contents.
        modelList = new ArrayList<>();
    }

    public static List<String> getModelList() {
        // The live list, not a copy.
        return modelList;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }
}
