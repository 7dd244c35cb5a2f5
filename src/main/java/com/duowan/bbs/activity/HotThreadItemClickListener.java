/*
 * Takes the hot-thread item at the tapped position from the adapter view and opens ThreadActivity
 * with its tid.
 */
package com.duowan.bbs.activity;

import android.view.View;
import android.widget.AdapterView;

import com.duowan.bbs.comm.ForumDisplayVar;

/** A tap on a hot thread opens it. */
class HotThreadItemClickListener implements AdapterView.OnItemClickListener {

    private final HotThreadActivity activity;

    HotThreadItemClickListener(HotThreadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition keeps positions right even when the list carries header views.
        ThreadActivity.start(activity, ((ForumDisplayVar.ForumTopHotThreadItem) parent.getItemAtPosition(position)).tid);
    }
}
