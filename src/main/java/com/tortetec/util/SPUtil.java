/*
 * Wraps one private SharedPreferences file, CameraAppUserPreference, behind a lazily created
 * singleton with typed put and get methods. init(Context) must run before any other call: every
 * method reads sharedPreferences, which stays null until then and would throw
 * NullPointerException. Each write opens an editor and commits synchronously on the calling
 * thread. The put methods drop commit's result, while remove and clear return it.
 */
package com.tortetec.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SPUtil {
    /**
     * 判断是否首次打开文件助手
     */
    public static final String FIRST_OPEN_FILE = "first_open_file";
    /**
     * 判断是否首次打开预览功能
     */
    public static final String FIRST_OPEN_PREVIEW = "first_open_preview";
    /**
     * SharedPreferences名字
     */
    private static final String SHARED_PREFERENCE_FILE_NAME =
            "CameraAppUserPreference";

    private static SPUtil mInstance;
    /**
     * SharedPreferences对象
     */
    private SharedPreferences sharedPreferences;

    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private SPUtil() {
    }

    /**
     * 使用单例模式
     */
    public static SPUtil getInstance() {
        // Check, lock, check again: the second test keeps two threads that both saw null from
        // creating two instances.
        if (mInstance == null) {
            synchronized (SPUtil.class) {
                if (mInstance == null) {
                    mInstance = new SPUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * 初始化SharedPreferences
     *
     * @param context 上下文
     */
    public void init(Context context) {
        // Calling init again swaps in the preferences from the new context; the file name stays
        // the same.
        sharedPreferences =
                context.getSharedPreferences(SHARED_PREFERENCE_FILE_NAME,
                        Context.MODE_PRIVATE);
    }

    /**
     * 设置String数据
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 设置Long数据
     */
    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * 设置Int数据
     */
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 设置Boolean数据
     */
    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 设置Float数据
     */
    public void putFloat(String key, float value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * 读取String数据
     */
    public String getString(String key) {
        // A missing key reads as "" here; the other one-argument getters return false, 0, 0L and
        // 0f.
        return getString(key, "");
    }

    /**
     * 读取String数据
     */
    public String getString(String key, String defaultVaule) {
        return sharedPreferences.getString(key, defaultVaule);
    }

    /**
     * 读取Boolean数据
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * 读取Boolean数据
     */
    public boolean getBoolean(String key, boolean defaultVaule) {
        return sharedPreferences.getBoolean(key, defaultVaule);
    }

    /**
     * 读取Int数据
     */
    public int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * 读取Int数据
     */
    public int getInt(String key, int defaultVaule) {
        return sharedPreferences.getInt(key, defaultVaule);
    }

    /**
     * 读取Long数据
     */
    public long getLong(String key) {
        return getLong(key, 0L);
    }

    /**
     * 读取Long数据
     */
    public long getLong(String key, Long defaultVaule) {
        // The Long default is unboxed, so passing null throws NullPointerException; getFloat does
        // the same with a Float.
        return sharedPreferences.getLong(key, defaultVaule);
    }

    /**
     * 读取Float数据
     */
    public float getFloat(String key) {
        return getFloat(key, 0f);
    }

    /**
     * 读取Float数据
     */
    public float getFloat(String key, Float defaultVaule) {
        return sharedPreferences.getFloat(key, defaultVaule);
    }

    /**
     * 判断是否创建了相关key的数据
     */
    public boolean contains(String key) {
        return sharedPreferences.contains(key);
    }

    /**
     * 删除对应key的内容
     */
    public boolean remove(String key) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        // commit returns false when the write fails, and that result is passed on.
        boolean result = editor.commit();
        return result;
    }

    /**
     * 删除所有的内容
     */
    public boolean clear() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        boolean result = editor.commit();
        return result;
    }

    /**
     * 返回所有的内容
     */
    public Map<String, ?> getAll() {
        return sharedPreferences.getAll();
    }
}
