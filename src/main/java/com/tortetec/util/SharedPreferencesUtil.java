/*
 * Static helpers that read and write typed values in the private preferences file named by the
 * IS_ACCEPT constant, "accept". Each call looks the file up again through the given Context, and
 * each write commits synchronously but ignores the result. The other constants are keys for values
 * stored in that same file.
 */
package com.tortetec.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	/**
	 * Used as the preferences file name in every method below, not as a key; changing it moves all
	 * reads and writes to a different file.
	 */
	public static final String IS_ACCEPT = "accept";
	
	public static final String FIRST_OPEN = "first_open"; // 第一次打开
	public static final String FIRST_LOGIN = "first_login"; // 首次登录
	public static final String USER_ID = "user_id"; // 用户id
	public static final String USER_PHONE = "user_phone"; // 手机号
	public static final String USER_NAME = "user_name"; // 用户名字
	public static final String USER_LOGO = "user_logo"; // 当前用户头像
	public static final String VPN_SWITCH = "vpn_switch"; // VPN开关

	

	/**
	 * The Boolean default is unboxed, so a null default throws NullPointerException; setBoolean
	 * follows the same rule for its value.
	 */
	public static Boolean getBoolean(Context context, String key, Boolean defaultValue) {
		SharedPreferences preferences = context.getSharedPreferences(IS_ACCEPT, Context.MODE_PRIVATE);
		return preferences.getBoolean(key, defaultValue);
	}

	public static Boolean getBoolean(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(IS_ACCEPT, Context.MODE_PRIVATE);
		return preferences.getBoolean(key, false);
	}

	public static void setBoolean(Context context, String key, Boolean b) {
		SharedPreferences preferences = context.getSharedPreferences(IS_ACCEPT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, b);
		// commit writes before returning; its boolean result is discarded here and in the other
		// setters.
		editor.commit();
	}

	public static String getString(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(IS_ACCEPT, Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}

	public static String getString(Context context, String key, String defValue) {
		SharedPreferences preferences = context.getSharedPreferences(IS_ACCEPT, Context.MODE_PRIVATE);
		return preferences.getString(key, defValue);
	}
	
	public static void setString(Context context, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(IS_ACCEPT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Missing int and long keys read as -1 here, unlike SPUtil's 0. The String getter falls back
	 * to "" and the Boolean one to false.
	 */
	public static int getInt(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(IS_ACCEPT, Context.MODE_PRIVATE);
		return preferences.getInt(key, -1);
	}

	public static int getInt(Context context, String key, int defValue) {
		SharedPreferences preferences = context.getSharedPreferences(IS_ACCEPT, Context.MODE_PRIVATE);
		return preferences.getInt(key, defValue);
	}

	public static void setInt(Context context, String key, int value) {
		SharedPreferences preferences = context.getSharedPreferences(IS_ACCEPT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static long getLong(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(IS_ACCEPT, Context.MODE_PRIVATE);
		return preferences.getLong(key, -1L);
	}

	public static long getLong(Context context, String key, long defValue) {
		SharedPreferences preferences = context.getSharedPreferences(IS_ACCEPT, Context.MODE_PRIVATE);
		return preferences.getLong(key, defValue);
	}

	public static void setLong(Context context, String key, long value) {
		SharedPreferences preferences = context.getSharedPreferences(IS_ACCEPT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}
}
