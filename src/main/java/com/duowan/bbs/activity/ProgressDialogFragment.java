/*
 * Shows a frameless progress dialog under the tag "dialog". show removes any fragment already
 * holding that tag in the same transaction and records a back-stack entry, so a back press pops
 * the dialog. On cancel it reports to its target fragment through onActivityResult, with result
 * code 0 and null data.
 */
package com.duowan.bbs.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.R;

public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance() {
        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        // A theme of 0 keeps the default theme for the no-frame style.
        progressDialogFragment.setStyle(STYLE_NO_FRAME, 0);
        return progressDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_progress_dialog, container, false);
    }

    public void show(FragmentActivity activity) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        // DialogFragment.show with a transaction adds the fragment and commits, so the removal,
        // the add and this back-stack entry land together.
        transaction.addToBackStack(null);
        show(transaction, "dialog");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            // Result code 0 equals Activity.RESULT_CANCELED; the request code is whatever
            // setTargetFragment supplied.
            targetFragment.onActivityResult(getTargetRequestCode(), 0, null);
        }
    }
}
