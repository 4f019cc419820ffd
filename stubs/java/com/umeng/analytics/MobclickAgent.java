package com.umeng.analytics;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent (an outside analytics service): page
 * events go nowhere.
 */
public class MobclickAgent {

    public static void setCatchUncaughtExceptions(boolean enabled) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
