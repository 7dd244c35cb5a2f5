/*
 * Gives SettingChoiceListener MoreSummary's always image and the three images of the choice; its
 * save stores "always" as the summary setting through AppContext.
 */
package com.duowan.bbs.activity;

import android.widget.ImageView;

/** MoreSummary's "always" row. */
class AlwaysSummaryClickListener extends SettingChoiceListener {

    private final MoreSummary activity;

    AlwaysSummaryClickListener(MoreSummary activity, ImageView always, ImageView wifi, ImageView never) {
        super(always, always, wifi, never);
        this.activity = activity;
    }

    @Override
    void save() {
        activity.app.setSummarySetting("always");
    }
}
