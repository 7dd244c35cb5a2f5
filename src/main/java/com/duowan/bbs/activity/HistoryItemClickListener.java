/*
 * History entries are strings that start with a thread id followed by "|"; the id is parsed and
 * ThreadView opens with it.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/** A thread of the history opens. */
class HistoryItemClickListener implements AdapterView.OnItemClickListener {

    private final ViewHistoryActivity a;

    HistoryItemClickListener(ViewHistoryActivity a) {
        this.a = a;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Anything that is not a String, null included, is ignored.
        if (item instanceof String) {
            // For an entry "123|title", split gives "123" first and the tid is 123.
            a.startActivity(new Intent(a, ThreadView.class).putExtra("tid", Integer.parseInt(((String) item).split("\\|")[0])));
        }
    }
}
