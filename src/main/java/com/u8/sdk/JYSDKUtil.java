/*
 * Stores one typed value per call in the package preferences that PrefStore returns. JYSDKTest
 * uses it to seed and read the role_active_time JSON string.
 */
package com.u8.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import cn.alletia.nga.shell.storage.PrefStore;

/**
 * Keeps small values in the package's shared preferences; the default's type says how a value
 * is read, the value's type how it is written.
 */
public class JYSDKUtil {

    /**
     * Read with a default of the same type the value was written as, or SharedPreferences throws
     * ClassCastException. For example, "5" stored as text and read with default 0 fails.
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = PrefStore.getPackagePrefs(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Any default other than Integer, Boolean or Long is cast to String, so it must be a
        // String or null.
        return sp.getString(key, (String) defaultObject);
    }

    public static void setParam(Context context, String key, Object object) {
        SharedPreferences.Editor editor = PrefStore.getPackagePrefs(context).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Every other value is stored as text: null becomes "null", and a Float 1.5f becomes
            // "1.5".
            editor.putString(key, String.valueOf(object));
        }
        // commit writes synchronously, so a getParam right after sees the value.
        editor.commit();
    }
}
