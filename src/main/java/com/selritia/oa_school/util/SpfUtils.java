/*
 * Saves and reads flags, version numbers and school and class identifiers in a private
 * SharedPreferences file named by mTAG. One preferences object and one editor are held in static
 * fields. getInstance creates a single instance lazily, but the public constructor also reassigns
 * the static fields, so constructing directly replaces the shared editor. Every setter commits at
 * once. When a key is absent, the getters return false, -1, "" or 0.
 */
package com.selritia.oa_school.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 相关的偏好设置缓存工具类
 * Utility for {@link SharedPreferences} access.
 */
public class SpfUtils {
    /**
     * Also serves as the name of the preferences file.
     */
    public static final String mTAG = "test";


    /**
     * Key names callers can use for the stored privacy and agreement version numbers.
     */
    public static String YINSIVER = "YIN_SI_VERSION";
    public static String XIEYIVER = "XIE_YI_VERSION";

    private static SpfUtils mSharedPreferencesUtil;
    private static SharedPreferences mPreferences;
    private static SharedPreferences.Editor mEditor;

    public SpfUtils(Context context) {
        mPreferences = context.getSharedPreferences(mTAG,
                Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    /**
     * Only the first call's context opens the file. Contexts passed later are ignored once the
     * instance exists.
     */
    public static SpfUtils getInstance(Context context) {
        if (mSharedPreferencesUtil == null) {
            mSharedPreferencesUtil = new SpfUtils(context);
        }
        return mSharedPreferencesUtil;
    }


    /**
     * 判断是否为第一次使用用户协议
     * @param key 键
     * @param isReadXieYi 要保存的标记
     */
    public void setIsFirstXieYi(String key,boolean isReadXieYi) {
        mEditor.putBoolean(key,isReadXieYi);
        // commit writes synchronously, so a read right after this call sees the new value.
        mEditor.commit();
    }
    public boolean getIsFirstXieYi(String key) {
        return mPreferences.getBoolean(key,false);
    }

    public void setXieYiVersion(String key,Long version) {
        // The boxed Long is unboxed here, so passing null throws NullPointerException.
        mEditor.putLong(key,version);
        mEditor.commit();
    }
    public Long getXieYiVersion(String key) {
        // -1 means no version was ever saved under this key.
        return mPreferences.getLong(key,-1L);
    }

    public void setYinsiVersion(String key,Long version) {
        mEditor.putLong(key,version);
        mEditor.commit();
    }
    public Long getYinsiVersion(String key) {
        return mPreferences.getLong(key,-1L);
    }
    /**
     * 判断是否看过隐私和协议，用来存一个键名之后取出就知道用户有没确认了 用户协议
     * @param key 键
     * @param isReadXieYi 为true 表示阅读了
     */
    public void setIsReadXieYi(String key,boolean isReadXieYi) {
        // This writes the same kind of boolean as setIsFirstXieYi. Using one key for both makes
        // them share a single value.
        mEditor.putBoolean(key,isReadXieYi);
        mEditor.commit();
    }
    public boolean getIsReadXieYi(String key) {
        return mPreferences.getBoolean(key,false);
    }

    /**
     * 判断是否看过隐私和协议，用来存一个键名之后取出就知道用户有没确认了 隐私
     * @param key 键
     * @param isRead 为true 表示阅读了
     */
    public void setIsRead(String key, boolean isRead) {
        mEditor.putBoolean(key, isRead);
        mEditor.commit();
    }
    public boolean getIsRead(String key) {
        return mPreferences.getBoolean(key, false);
    }


    /**
     * 设置Sp 参数： @key ： key ， @sp : 要缓存的具体字符串
     */
    public void setSchoolCode(String key,String sp) {
        mEditor.putString(key, sp);
        mEditor.commit();
    }
    /**
     * 得到SP
     * @param key
     * @return
     */
    public String getSchoolCode(String key) {
        // Returns "" when nothing is stored, which cannot be told apart from a stored empty
        // string.
        return mPreferences.getString(key, "");
    }

    /**
     * 设置Sp 参数： @key ： key ， @yongUnitId : 要缓存的学校id
     */
    public void setSchoolId(String key,int yongUnitId) {
        mEditor.putInt(key, yongUnitId);
        mEditor.commit();
    }
    /**
     * 得到SP
     * @param key
     * @return
     */
    public int getSchoolId(String key) {
        // Returns 0 when absent, which is the same as a stored id of 0.
        return mPreferences.getInt(key, 0);
    }

    /**
     * 保存班级id
     * @param key
     * @param classId
     */
    public void setClassId(String key, String classId) {
        mEditor.putString(key, classId);
        mEditor.commit();
    }
    public String getClassId(String key) {
        return mPreferences.getString(key, "");
    }

    /**
     * 去除相关的key
     * @param key
     */
    public void removeSP(String key) {
        // Removing a key that is not present has no effect, and the commit still runs.
        mEditor.remove(key);
        mEditor.commit();
    }
}
