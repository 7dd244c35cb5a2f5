/*
 * Launches the thread editor in one of two modes and hosts a single ComposeThreadFragment in
 * R.id.fragment_container. The static starters pack either a forum id and thread-type data, or a
 * thread and post id, into intent extras. onCreate turns those extras into fragment arguments on a
 * fresh start, and activity results are passed on to the fragment.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.bbs.R;

import java.util.LinkedHashMap;

public class ComposeThreadActivity extends BaseFragmentActivity {
    /**
     * Splits the map into two parallel arrays; keySet() and values() of a LinkedHashMap iterate in
     * the same insertion order, so keys[i] still pairs with values[i]. A null map leaves both
     * extras out, and the fragment then hides its type selector.
     */
    public static void startNewThread(Context context, int fid, int typeId,
                                      LinkedHashMap<String, String> threadTypes,
                                      boolean typeRequired) {
        Intent intent = new Intent(context, ComposeThreadActivity.class);
        intent.putExtra(ComposeThreadFragment.EXTRA_FID, fid);
        intent.putExtra(ComposeThreadFragment.EXTRA_TYPE_ID, typeId);
        if (threadTypes != null) {
            intent.putExtra(ComposeThreadFragment.EXTRA_TYPES_KEYS, threadTypes.keySet().toArray(new String[0]));
            intent.putExtra(ComposeThreadFragment.EXTRA_TYPES_VALUES, threadTypes.values().toArray(new String[0]));
        }
        intent.putExtra(ComposeThreadFragment.EXTRA_TYPE_ID_REQUIRED, typeRequired);
        context.startActivity(intent);
    }

    /**
     * The context is cast to Activity, so callers must pass one; on a successful edit that
     * activity receives request code 1003 with tid, pid and first extras.
     */
    public static void startEditThread(Context context, int tid, int pid) {
        Intent intent = new Intent(context, ComposeThreadActivity.class);
        intent.putExtra(ComposeThreadFragment.EXTRA_TID, tid);
        intent.putExtra(ComposeThreadFragment.EXTRA_PID, pid);
        ((Activity) context).startActivityForResult(intent, 1003);
    }

    private ComposeThreadFragment composeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_compose_thread);

        // After recreation the fragment manager has already restored the fragment, so only the
        // reference is looked up; adding again would put a second fragment in the container.
        if (savedInstanceState != null) {
            composeFragment = (ComposeThreadFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            int fid = getIntent().getIntExtra(ComposeThreadFragment.EXTRA_FID, 0);
            // A zero forum id, the default when the extra is absent, selects edit mode; tid and
            // pid must then both be nonzero, or no fragment is added and composeFragment stays
            // null.
            if (fid != 0) {
                composeFragment = ComposeThreadFragment.newComposeInstance(fid,
                        getIntent().getIntExtra(ComposeThreadFragment.EXTRA_TYPE_ID, 0),
                        getIntent().getStringArrayExtra(ComposeThreadFragment.EXTRA_TYPES_KEYS),
                        getIntent().getStringArrayExtra(ComposeThreadFragment.EXTRA_TYPES_VALUES),
                        getIntent().getBooleanExtra(ComposeThreadFragment.EXTRA_TYPE_ID_REQUIRED, false));
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, composeFragment).commit();
            } else {
                int tid = getIntent().getIntExtra(ComposeThreadFragment.EXTRA_TID, 0);
                int pid = getIntent().getIntExtra(ComposeThreadFragment.EXTRA_PID, 0);
                if (tid != 0 && pid != 0) {
                    composeFragment = ComposeThreadFragment.newEditInstance(tid, pid);
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, composeFragment).commit();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for requests this activity started, such as
        // SelectFriendActivity.start(getActivity()), go straight to the fragment, which checks the
        // request codes itself.
        if (composeFragment != null) {
            composeFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
