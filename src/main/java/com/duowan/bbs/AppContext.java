package com.duowan.bbs;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.io.IOException;

import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.login.CurrentUserHolder;
import com.duowan.bbs.login.LoginManager;
import com.duowan.bbs.login.UserAccount;
import com.duowan.bbs.util.NetworkUtils;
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

    /** Set as soon as the context is attached: the manifest's receiver may be made before onCreate. */
    @Override
    protected void attachBaseContext(android.content.Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LoginManager.init(this);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
                com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(this));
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

    /** The value of the application's meta-data entry, as text, or null when there is none. */
    public static String getMetaValue(String key) {
        try {
            ApplicationInfo info = instance.getPackageManager()
                    .getApplicationInfo(instance.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : java.util.Objects.toString(metaData.get(key), null);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Whether the followed-forums list is headed by the signed-in user (avatar, name, unread dot)
     * instead of the forum's header: in embedded mode, where the "mine" tab is not there.
     */
    public boolean useUserHeader() {
        return isEmbedded();
    }

    /**
     * Whether the forum runs embedded in another app, without the main screen's tabs, so the user
     * centre offers its messages and a way back instead: the application's meta-data "embedded"
     * is true. This app's manifest has none, so it runs on its own.
     */
    public boolean isEmbedded() {
        return Boolean.parseBoolean(getMetaValue("embedded"));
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

    // ---- members of the older screens: they read what the app holds in LoginManager and SettingsPrefs ----

    /** The key the older screens' statistics report their pauses under: the app's package. */
    public static String appKey = "com.duowan.bbs";

    public PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new PackageInfo();
        }
    }

    public boolean isLogin() {
        UserAccount user = CurrentUserHolder.getCurrentUser();
        return user != null && user.isLoggedIn();
    }

    /** The signed-in user's uid, 0 for a guest. */
    public int getLoginUid() {
        return isLogin() ? CurrentUserHolder.getCurrentUser().getUserId() : 0;
    }

    /** The user signed in on this device, or null for a guest. */
    public GetFriendVar.FriendItem getLastUser() {
        if (!isLogin()) {
            return null;
        }
        GetFriendVar.FriendItem user = new GetFriendVar.FriendItem();
        user.uid = getLoginUid();
        user.username = CurrentUserHolder.getCurrentUser().getUserName();
        return user;
    }

    public boolean isNightMode() {
        return SettingsPrefs.getBoolean("bbs_night_mode", false);
    }

    /** The signed-in user's name, "" for a guest. */
    public String getLoginUserName() {
        return isLogin() ? CurrentUserHolder.getCurrentUser().getUserName() : "";
    }

    /** A stored setting; "user.name" is the signed-in user's name. */
    public String getPref(String key) {
        return "user.name".equals(key) ? getLoginUserName() : SettingsPrefs.getString(key);
    }

    /** The signed-in user's forum session (the auth cookie), "" for a guest. */
    public String getSessionId() {
        return isLogin() ? CurrentUserHolder.getCurrentUser().getUserCookie() : "";
    }

    /** LoginManager keeps the login state itself, so there is nothing to read again. */
    public void refreshLoginState() {
    }

    /** Set after the avatar changed, so that the screens showing it load it again. */
    public static boolean needRefresh;
    /** Set after the saved accounts changed on the account screen. */
    public static boolean accountChanged;
    /** Set when the signed-in user's info changed and the "me" page should load it again. */
    public static boolean refreshPending;

    public boolean hasPendingChange() {
        return accountChanged || needRefresh;
    }

    public void updatePushCounts(int uid, int pmCount, int noticeCount) {
        savePushCount(uid, pmCount, noticeCount);
    }

    /** Pictures in posts load unless the image quality is "no". */
    public boolean isImageLoadEnabled() {
        return SettingsPrefs.getImageSetting() != 3;
    }

    private static final String[] FONT_SIZES = {"big", "mid", "small"};
    private static final String[] IMAGE_QUALITIES = {"auto", "high", "low", "no"};

    /** The post font size of the settings (bbs_font_size 0, 1, 2) as "big", "mid" or "small". */
    public String getFontSize() {
        return FONT_SIZES[SettingsPrefs.getInt("bbs_font_size", 1)];
    }

    public void setFontSize(String size) {
        SettingsPrefs.putInt("bbs_font_size", java.util.Arrays.asList(FONT_SIZES).indexOf(size));
    }

    /** The image quality of the settings (bbs_image_quality 0 to 3) as "auto", "high", "low" or "no". */
    public String getImageQuality() {
        return IMAGE_QUALITIES[SettingsPrefs.getImageSetting()];
    }

    public void setImageQuality(String quality) {
        SettingsPrefs.putInt("bbs_image_quality", java.util.Arrays.asList(IMAGE_QUALITIES).indexOf(quality));
    }

    /** When avatars load: "always" (the default), "wifi" or "none". */
    public String getAvatarSetting() {
        String setting = SettingsPrefs.getString("avatar_setting");
        return setting == null ? "always" : setting;
    }

    public void setAvatarSetting(String setting) {
        SettingsPrefs.putString("avatar_setting", setting);
    }

    /** When thread summaries load: "always" (the default), "wifi" or "none". */
    public String getSummarySetting() {
        String setting = SettingsPrefs.getString("summary_setting");
        return setting == null ? "always" : setting;
    }

    public void setSummarySetting(String setting) {
        SettingsPrefs.putString("summary_setting", setting);
    }

    public boolean isNetworkConnected() {
        return NetworkUtils.isNetworkAvailable();
    }

    /** The settings are read from SettingsPrefs when asked, so there is nothing to load first. */
    public void initialize() {
    }

    public void loadSettings() {
    }

    /** The signed-in user is loaded by LoginManager when the app starts. */
    public void loadUserInfo() {
    }

    public String getProperty(String key) {
        return SettingsPrefs.getString(key);
    }

    public void setProperty(String key, String value) {
        SettingsPrefs.putString(key, value);
    }

    public void removeProperty(String... keys) {
        SettingsPrefs.remove(keys);
    }

    public boolean isPushEnabled() {
        return SettingsPrefs.getBoolean("push_enabled", true);
    }

    public void setPushEnabled(boolean enabled) {
        SettingsPrefs.putBoolean("push_enabled", enabled);
    }

    public boolean isPushSoundEnabled() {
        return SettingsPrefs.getBoolean("bbs_message_alert_voice", true);
    }

    public void setPushSoundEnabled(boolean enabled) {
        SettingsPrefs.putBoolean("bbs_message_alert_voice", enabled);
    }

    public boolean isPushVibrateEnabled() {
        return SettingsPrefs.getBoolean("bbs_message_alert_vibration", true);
    }

    public void setPushVibrateEnabled(boolean enabled) {
        SettingsPrefs.putBoolean("bbs_message_alert_vibration", enabled);
    }

    public boolean isPushLedEnabled() {
        return SettingsPrefs.getBoolean("push_led", true);
    }

    public void setPushLedEnabled(boolean enabled) {
        SettingsPrefs.putBoolean("push_led", enabled);
    }

    public boolean isWholeSiteMsgEnabled() {
        return SettingsPrefs.getBoolean("push_whole_site", true);
    }

    /** Keeps the push service's user id (the one the push binding sends) and the uid it was bound for. */
    public void savePushBindInfo(String pushUserId, int uid) {
        SettingsPrefs.putString("push_user_id", pushUserId);
        SettingsPrefs.putString("push_bind_info", pushUserId + "|" + uid);
    }

    /** "pushUserId|uid" of the last binding, or null. */
    public String getPushBindInfo() {
        return SettingsPrefs.getString("push_bind_info");
    }

    /** "uid|pm|notice": the pushes counted for the user and not yet read, or null. */
    public String getPushCount(int uid) {
        return SettingsPrefs.getString("push_count_" + uid);
    }

    public void savePushCount(int uid, int pmCount, int noticeCount) {
        SettingsPrefs.putString("push_count_" + uid, uid + "|" + pmCount + "|" + noticeCount);
    }

    /** The private messages and notices pushed to the signed-in user and not yet read. */
    public int getUnreadCount() {
        String counts = getPushCount(getLoginUid());
        if (counts == null) {
            return 0;
        }
        String[] parts = counts.split("\\|");
        return Integer.parseInt(parts[1]) + Integer.parseInt(parts[2]);
    }

    /**
     * The older screens' loaders run on their own threads: this reads a module of the forum's API
     * there, with the signed-in user's cookies, into the given type; null when the forum can't be
     * reached or answers no JSON.
     */
    public <T> T getApi(String module, java.lang.reflect.Type type, String... params) {
        return callApi(false, module, type, params);
    }

    /** As getApi, for an action: the params go as a form in a POST. */
    public <T> T postApi(String module, java.lang.reflect.Type type, String... params) {
        return callApi(true, module, type, params);
    }

    private <T> T callApi(boolean post, String module, java.lang.reflect.Type type, String... params) {
        Uri.Builder url = Uri.parse(ForumApi.url(module)).buildUpon();
        Uri.Builder form = new Uri.Builder();
        for (int i = 0; i < params.length; i += 2) {
            (post ? form : url).appendQueryParameter(params[i], params[i + 1]);
        }
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url.build().toString()).openConnection();
            if (post) {
                connection.setDoOutput(true);
                String body = form.build().getEncodedQuery();
                connection.getOutputStream().write((body == null ? "" : body).getBytes("UTF-8"));
            }
            try (java.io.Reader reader = new java.io.InputStreamReader(connection.getInputStream(), "UTF-8")) {
                return new com.google.gson.Gson().fromJson(reader, type);
            } finally {
                connection.disconnect();
            }
        } catch (java.io.IOException | com.google.gson.JsonParseException e) {
            return null;
        }
    }

    /** "always" or "wifi": when the older screens load pictures by themselves. */
    public String getImageLoadMode() {
        String mode = SettingsPrefs.getString("image_load_mode");
        return mode == null ? "wifi" : mode;
    }

    public void setImageLoadMode(String mode) {
        SettingsPrefs.putString("image_load_mode", mode);
    }

    /** 1 on wifi, 0 otherwise. */
    public int getNetworkType() {
        android.net.NetworkInfo info = ((android.net.ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.getType() == android.net.ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }

    public boolean isPostOptionEnabled() {
        return SettingsPrefs.getBoolean("post_option", false);
    }

    /** Deletes the files (not folders) in dir that are older than three days at now. */
    public void clearCache(java.io.File dir, long now) {
        java.io.File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile() && now - files[i].lastModified() > 3 * 24 * 3600 * 1000L) {
                files[i].delete();
            }
        }
    }

    /** "@name " for each friend picked (uid -> name), as the editors insert them. */
    public static String formatMentions(java.util.HashMap<?, ?> friends) {
        StringBuilder text = new StringBuilder();
        for (Object name : friends.values()) {
            text.append('@').append(name).append(' ');
        }
        return text.toString();
    }

    /** Uploads the picture at the path; its attachment id, or null when it could not be sent. */
    public String uploadImage(String path) {
        try {
            String image = android.util.Base64.encodeToString(java.nio.file.Files.readAllBytes(new java.io.File(path).toPath()), android.util.Base64.NO_WRAP);
            com.duowan.bbs.event.ImageUploadEvent.Result result = this.<com.duowan.bbs.comm.Rsp<com.duowan.bbs.event.ImageUploadEvent.Result>>postApi("uploadimage",
                    new com.google.gson.reflect.TypeToken<com.duowan.bbs.comm.Rsp<com.duowan.bbs.event.ImageUploadEvent.Result>>() {}.getType(), "image", image).Variables;
            return result == null ? null : result.aid;
        } catch (IOException | NullPointerException e) {
            return null;
        }
    }

    /** The threads viewed on this device, newest first: "tid|time|subject" each. */
    public java.util.List<String> getViewHistory() {
        String history = SettingsPrefs.getString("view_history");
        return history == null || history.isEmpty() ? new java.util.ArrayList<String>()
                : new java.util.ArrayList<>(java.util.Arrays.asList(history.split("\n")));
    }

    /** Puts the thread first in the history of viewed threads. */
    public void addViewHistory(int tid, String subject) {
        java.util.List<String> history = getViewHistory();
        for (java.util.Iterator<String> it = history.iterator(); it.hasNext(); ) {
            if (it.next().startsWith(tid + "|")) {
                it.remove();
            }
        }
        history.add(0, tid + "|" + System.currentTimeMillis() + "|" + subject.replace('\n', ' '));
        SettingsPrefs.putString("view_history", android.text.TextUtils.join("\n", history));
    }

    /** 1 in night mode, 0 by day. */
    public int getColorTheme() {
        return isNightMode() ? 1 : 0;
    }

    /** Whether the older screens load pictures now: always, or on wifi when so set. */
    public boolean isLoadImage() {
        return "always".equals(getImageLoadMode()) || getNetworkType() == 1;
    }

    public boolean isImageRowChecked() {
        return SettingsPrefs.getBoolean("image_row", false);
    }

    public void setImageRowChecked(boolean checked) {
        SettingsPrefs.putBoolean("image_row", checked);
    }
}
