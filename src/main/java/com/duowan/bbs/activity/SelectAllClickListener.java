/*
 * Toggles the selection of every account in MoreAccountManage's list. A tap reads the adapter's
 * checked ids and clears them, and refills them with each row's user id only when not all rows
 * were checked, then redraws the list.
 */
package com.duowan.bbs.activity;

import android.view.View;

import com.duowan.bbs.adapter.AccountListAdapter;
import com.duowan.bbs.login.UserAccount;

/** MoreAccountManage's select-all row: selects every account, or none when all are selected. */
class SelectAllClickListener implements View.OnClickListener {

    private final MoreAccountManage activity;

    SelectAllClickListener(MoreAccountManage activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AccountListAdapter adapter = (AccountListAdapter) activity.accountList.getAdapter();
        // With 3 rows and 2 checked, all is false and all 3 ids are added. With 3 of 3 checked,
        // the set is left empty. With no rows, all is true and nothing is added.
        boolean all = adapter.checked.size() == adapter.getCount();
        adapter.checked.clear();
        for (int i = 0; !all && i < adapter.getCount(); i++) {
            adapter.checked.add(adapter.getItem(i).getUserId());
        }
        adapter.notifyDataSetChanged();
    }
}
