/*
 * Gives SettingChoiceListener MoreImageQuality's auto image and all four quality images; its save
 * stores "auto", which AppContext keeps as index 0 of bbs_image_quality.
 */
package com.duowan.bbs.activity;

/** MoreImageQuality's "auto" row. */
class AutoQualityClickListener extends SettingChoiceListener {

    private final MoreImageQuality activity;

    AutoQualityClickListener(MoreImageQuality activity) {
        super(activity.autoCheck, activity.autoCheck, activity.highCheck, activity.lowCheck, activity.noCheck);
        this.activity = activity;
    }

    @Override
    void save() {
        activity.app.setImageQuality("auto");
    }
}
