/*
 * Passes the no check first, then all four quality checks, to SettingChoiceListener, and saves
 * "no" as the image quality.
 */
package com.duowan.bbs.activity;

/** MoreImageQuality's "no" row. */
class NoQualityClickListener extends SettingChoiceListener {

    private final MoreImageQuality activity;

    NoQualityClickListener(MoreImageQuality activity) {
        super(activity.noCheck, activity.autoCheck, activity.highCheck, activity.lowCheck, activity.noCheck);
        this.activity = activity;
    }

    @Override
    void save() {
        activity.app.setImageQuality("no");
    }
}
