/*
 * Static read and write access to the "NODINO" preferences file, the same file the messaging
 * service's POPUP handling writes. The handles are created when the class loads, so
 * Main.appContext must already be set, and one shared editor serves every save.
 */
package com.valbeno.resno.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valbeno.resno.Main;

public class SharedPreferencesUtil {

    private static SharedPreferences sharedPreferences = Main.appContext.getSharedPreferences("NODINO", Context.MODE_PRIVATE);
    private static SharedPreferences.Editor editor = sharedPreferences.edit();

    public static void saveString(String key, String value) {
        editor.putString(key, value);
        // commit writes synchronously before returning, unlike apply.
        editor.commit();
    }

    public static void saveInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public static void saveBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static String loadString(String key, String defaultValue) {
        // Returns defaultValue when the key is absent.
        return sharedPreferences.getString(key, defaultValue);
    }

    public static int loadInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public static boolean loadBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static void remove(String key) {
        editor.remove(key);
        editor.commit();
    }
}
