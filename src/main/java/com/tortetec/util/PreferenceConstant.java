/*
 * Holds the string keys under which the permission grant, privacy consent, time-sync type and two
 * display toggles are stored. Renaming a value orphans data already saved under the old key.
 */
package com.tortetec.util;

/**
 * 系统常量
 * Preference中使用的Key常量
 */
public interface PreferenceConstant {
	public static final String PERMISSION_TYPE_KEY_BOOLEAN = "grante_permission";//获取权限的key
	public static final String USER_PRIVACY_TYPE_KEY_BOOLEAN = "user_privacy_grante";
	public static final String TIME_SYNC_TYPE_KEY_STRING = "time_sync_type"; //时间同步方式
	public static final String DISPLAY_COPY_FUTION_BOOLEAN = "display_copy_funtion";
	public static final String DISPLAY_PHOTO_MODE_BOOLEAN = "display_photo_mode";
}
