/*
 * Chooses "wifi" for MoreSummary's summary setting. The wifi image is passed to
 * SettingChoiceListener as this row's own, followed by all three choices.
 */
package com.duowan.bbs.activity;

import android.widget.ImageView;

/** MoreSummary's "wifi" row. */
class WifiSummaryClickListener extends SettingChoiceListener {

    private final MoreSummary activity;

    WifiSummaryClickListener(MoreSummary activity, ImageView always, ImageView wifi, ImageView never) {
        super(wifi, always, wifi, never);
        this.activity = activity;
    }

    @Override
    void save() {
        // Writes the choice through the activity's app object.
        activity.app.setSummarySetting("wifi");
    }
}
