/*
 * Hands SettingChoiceListener the high check first, then all four checks; save stores "high" as
 * the image quality.
 */
package com.duowan.bbs.activity;

/** MoreImageQuality's "high" row. */
class HighQualityClickListener extends SettingChoiceListener {

    private final MoreImageQuality activity;

    HighQualityClickListener(MoreImageQuality activity) {
        super(activity.highCheck, activity.autoCheck, activity.highCheck, activity.lowCheck, activity.noCheck);
        this.activity = activity;
    }

    @Override
    void save() {
        activity.app.setImageQuality("high");
    }
}
