package com.duowan.bbs;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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

    public static void remove(String... keys) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * How much larger than normal a post's text is drawn, from the font size chosen in the settings
     * ("bbs_font_size": 0 large, 1 middle, the default, 2 small).
     */
    public static float getFontScale() {
        int fontSize = getInt("bbs_font_size", 1);
        if (fontSize == 0) {
            return 1.15f;
        } else if (fontSize == 2) {
            return 0.85f;
        }
        return 1.0f;
    }

    /**
     * The image quality chosen in the settings ("bbs_image_quality"): 0 auto, the default (full
     * images on wifi, thumbnails otherwise), 1 high (full images), 2 low (thumbnails), 3 off (no
     * images in posts).
     */
    public static int getImageSetting() {
        return getInt("bbs_image_quality", 0);
    }

    /**
     * The address to load a post's image from under the image quality setting: the image itself,
     * or its thumbnail (the address with ".thumb.jpg" after it) for low quality, and for auto when
     * the device is not on wifi.
     */
    public static String getCompressedImageUrl(String url) {
        int quality = getImageSetting();
        if (quality == 1 || (quality == 0 && isWifi())) {
            return url;
        }
        return url + ".thumb.jpg";
    }

    private static boolean isWifi() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
