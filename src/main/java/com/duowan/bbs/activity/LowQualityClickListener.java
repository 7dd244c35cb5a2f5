/*
 * Passes the low check first, then all four quality checks, to SettingChoiceListener, and saves
 * "low" as the image quality.
 */
package com.duowan.bbs.activity;

/** MoreImageQuality's "low" row. */
class LowQualityClickListener extends SettingChoiceListener {

    private final MoreImageQuality activity;

    LowQualityClickListener(MoreImageQuality activity) {
        super(activity.lowCheck, activity.autoCheck, activity.highCheck, activity.lowCheck, activity.noCheck);
        this.activity = activity;
    }

    @Override
    void save() {
        activity.app.setImageQuality("low");
    }
}
