package com.duowan.bbs.activity;

import android.view.View;
import android.widget.ImageView;

import com.duowan.bbs.R;

/**
 * A row of the older setting choosers (MoreAvatar, MoreFontSize, MoreImageQuality, MoreSummary):
 * a tap stores the row's value and moves the check mark from the other rows to this one.
 */
abstract class SettingChoiceListener implements View.OnClickListener {

    private final ImageView chosen;
    private final ImageView[] all;

    SettingChoiceListener(ImageView chosen, ImageView... all) {
        this.chosen = chosen;
        this.all = all;
    }

    abstract void save();

    @Override
    public void onClick(View v) {
        save();
        for (ImageView check : all) {
            check.setImageDrawable(null);
        }
        chosen.setImageResource(R.drawable.table_cellcheck);
    }
}
