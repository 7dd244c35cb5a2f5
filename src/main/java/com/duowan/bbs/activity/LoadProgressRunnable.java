/*
 * Finishes a grid load on the main thread: setResult must run before run(), which closes the
 * progress dialog, then either shows a no-network toast for a null list or replaces Index's items
 * and sets a fresh ActivityGridAdapter on the grid.
 */
package com.duowan.bbs.activity;

import android.app.ProgressDialog;
import android.widget.GridView;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.ActivityGridAdapter;

import java.util.List;

/** On the main thread after DataLoadThread: the dialog closes and the grid shows what was loaded. */
class LoadProgressRunnable implements Runnable {

    private final Index index;
    private final ProgressDialog progressDialog;
    /**
     * Null until setResult; a list still null when run() executes is treated as a failed load.
     */
    private List result;

    LoadProgressRunnable(Index index, ProgressDialog progressDialog) {
        this.index = index;
        this.progressDialog = progressDialog;
    }

    void setResult(List result) {
        this.result = result;
    }

    @Override
    public void run() {
        // The dialog closes before the null check, so it goes away on failure too.
        progressDialog.dismiss();
        if (result == null) {
            Toast.makeText(index, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        // Clearing before addAll replaces the items rather than appending, so a reload does not
        // duplicate them.
        index.items.clear();
        index.items.addAll(result);
        index.gridAdapter = new ActivityGridAdapter(index, index.items);
        ((GridView) index.findViewById(R.id.grid)).setAdapter(index.gridAdapter);
    }
}
