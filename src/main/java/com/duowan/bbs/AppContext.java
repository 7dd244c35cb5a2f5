package com.duowan.bbs;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.duowan.bbs.login.LoginManager;

/**
 * The application. Android creates it before any screen, and the app's static helpers reach the
 * context and the package's data through it.
 */
public class AppContext extends Application {

    /** How the statistics SDK reports a page that pauses. */
    public static com.yy.a.a.a_2.PageActionReportOption statOption =
            com.yy.a.a.a_2.PageActionReportOption.REPORT_ON_FUTURE_RESUME;

    private static AppContext instance;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LoginManager.init(this);
    }

    /**
     * The device's id, as the push binding sends it: ANDROID_ID, or else an id made once and kept
     * in the settings. (Context.getDeviceId() is another thing, so the name differs.)
     */
    public static String getDeviceUniqueId() {
        String id = Settings.Secure.getString(instance.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            id = SettingsPrefs.getString("device_id");
            if (id == null) {
                id = java.util.UUID.randomUUID().toString();
                SettingsPrefs.putString("device_id", id);
            }
        }
        return id;
    }

    /** The versionName of the manifest, or "" when the package can't be read. */
    public static String getVersionName() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The value of the application's meta-data entry, or null when there is none. */
    public static String getMetaValue(String key) {
        try {
            ApplicationInfo info = instance.getPackageManager()
                    .getApplicationInfo(instance.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
