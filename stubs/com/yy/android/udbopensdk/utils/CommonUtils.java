/*
 * Stand-in for the YY sign-in SDK (not the real SDK): the device id sent with a ticket, read from
 * the context given to OpenUdbSdk.init.
 */
package com.yy.android.udbopensdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.yy.android.udbopensdk.OpenUdbSdk;

import java.util.UUID;

public final class CommonUtils {
    private CommonUtils() {
    }

    /**
     * Returns Settings.Secure.ANDROID_ID; when the device has none, an id made once per install
     * and kept in the app's preferences. Null before OpenUdbSdk.init.
     */
    public static synchronized String getImei() {
        Context context = OpenUdbSdk.INSTANCE.getContext();
        if (context == null) {
            return null;
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("udb_stand_in", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
