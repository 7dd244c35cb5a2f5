package com.duowan.bbs;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.duowan.bbs.login.LoginManager;
import com.duowan.bbs.util.AvatarUrl;
import com.facebook.drawee.backends.pipeline.Fresco;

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

    /**
     * Whether the followed-forums list is headed by the signed-in user (avatar, name, unread dot)
     * instead of the forum's header. This app shows the user on its own "mine" tab, so it is not.
     */
    public boolean useUserHeader() {
        return false;
    }

    /**
     * Whether the forum runs embedded in another app, without the main screen's tabs, so the user
     * centre offers its messages and a way back instead. This app runs on its own, so it is not.
     */
    public boolean isEmbedded() {
        return false;
    }

    /** Drops the user's avatar, in every size, from the image caches, after the user changed it. */
    public void refreshAvatar(int uid) {
        for (String size : new String[]{"small", "middle", "big"}) {
            Fresco.getImagePipeline().evictFromCache(Uri.parse(AvatarUrl.build(uid, size)));
        }
    }

    /**
     * The folder where the app keeps the pictures it makes (photos taken, cropped pictures), made
     * when missing: the app's pictures folder on external storage, or one in its own files when
     * there is none.
     */
    public String getImageDir() {
        java.io.File dir = getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new java.io.File(getFilesDir(), "images");
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The folder, made when missing, where the app keeps files that it can make again, apart from
     * the image and Volley caches; the settings count it as cache and empty it.
     */
    public String getCachePath() {
        java.io.File dir = new java.io.File(getFilesDir(), "cache");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Called on the main thread after the settings cleared the caches. The app keeps nothing in
     * memory that was read from them, so there is nothing more to drop.
     */
    public void onCacheCleared() {
    }

    /** The uid of the signed-in user that the screens last showed. */
    private int currentUid;

    public void setCurrentUid(int uid) {
        currentUid = uid;
    }
}
