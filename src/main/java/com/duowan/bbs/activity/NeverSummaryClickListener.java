/*
 * Passes the never check first, then the always, wifi and never checks, to SettingChoiceListener,
 * and saves "none" as the summary setting.
 */
package com.duowan.bbs.activity;

import android.widget.ImageView;

/** MoreSummary's "none" row. */
class NeverSummaryClickListener extends SettingChoiceListener {

    private final MoreSummary activity;

    NeverSummaryClickListener(MoreSummary activity, ImageView always, ImageView wifi, ImageView never) {
        super(never, always, wifi, never);
        this.activity = activity;
    }

    @Override
    void save() {
        activity.app.setSummarySetting("none");
    }
}
