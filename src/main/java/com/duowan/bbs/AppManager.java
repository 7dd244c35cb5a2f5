package com.duowan.bbs;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The older screens that are open, so that leaving the app can close them all. */
public class AppManager {

    private static final AppManager instance = new AppManager();

    public static final List<Activity> activities = new ArrayList<>();

    public static AppManager getAppManager() {
        return instance;
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Closes every open screen, newest first. */
    public static void finishAllActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
        activities.clear();
    }
}
