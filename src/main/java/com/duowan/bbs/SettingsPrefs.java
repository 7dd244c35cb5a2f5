package com.duowan.bbs;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in the "settings" preferences. */
public class SettingsPrefs {

    private static SharedPreferences prefs() {
        return AppContext.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** The stored value, or null when there is none. */
    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
