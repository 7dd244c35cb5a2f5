/*
 * Fills a Spinner with the thread types posted in msg.obj, on the main thread, and selects the one
 * whose id equals typeId.
 */
package com.duowan.bbs.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.duowan.bbs.bean.ThreadType;

import java.util.ArrayList;
import java.util.List;

/** Puts the forum's thread types into an older editor's type list, with the type asked for chosen. */
class PostInitHandler extends Handler {

    private final Spinner spinner;
    private final int typeId;

    /**
     * Reads the spinner and the type id from the activity when the handler is built, so a later
     * change to a.typeId is not seen.
     */
    PostInitHandler(PostActivity a) {
        this(a.typeSpinner, a.typeId);
    }

    PostInitHandler(Spinner spinner, int typeId) {
        super(Looper.getMainLooper());
        this.spinner = spinner;
        this.typeId = typeId;
    }

    @Override
    public void handleMessage(Message msg) {
        // A null obj gives an empty list, so the spinner is still given a fresh, empty adapter.
        List<ThreadType> types = msg.obj == null ? new ArrayList<ThreadType>() : (List<ThreadType>) msg.obj;
        ArrayAdapter<ThreadType> adapter = new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item, types);
        spinner.setAdapter(adapter);
        // There is no break, so if several types share typeId the last one stays selected. If none
        // match, the spinner keeps its default first item.
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).getId() == typeId) {
                spinner.setSelection(i);
            }
        }
    }
}
