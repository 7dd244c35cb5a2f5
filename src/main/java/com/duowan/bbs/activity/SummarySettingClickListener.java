package com.duowan.bbs.activity;

/** MoreThreadView: opens the summary chooser. */
class SummarySettingClickListener extends StartScreenListener {

    SummarySettingClickListener(MoreThreadView a) {
        super(a, MoreSummary.class, -1);
    }
}
