/*
 * Lists the saved accounts for a ListView. Each row is built new on every call, ignoring
 * convertView. It shows the user name, marked "(当前)" when its uid matches the current user, and a
 * checkbox tied to the checked set of uids. The set outlives the rows, so selections survive
 * scrolling and redraws, and callers read it to find the chosen accounts.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.login.CurrentUserHolder;
import com.duowan.bbs.login.UserAccount;

import java.util.HashSet;
import java.util.List;

/** The saved accounts: each row the name (the signed-in one marked) and a box that selects it. */
public class AccountListAdapter extends BaseAdapter {

    private final Context context;
    private final List<UserAccount> accounts;
    /** the uids of the selected rows */
    public final HashSet<Integer> checked = new HashSet<>();

    /**
     * The raw List is kept as given, not copied, and is treated as holding UserAccount items.
     */
    public AccountListAdapter(Context context, List accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public UserAccount getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UserAccount account = getItem(position);
        LinearLayout row = new LinearLayout(context);
        TextView name = new TextView(context);
        // The current user is looked up again on every row bind.
        name.setText(account.getUserName() + (account.getUserId() == CurrentUserHolder.getCurrentUser().getUserId() ? "(当前)" : ""));
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        CheckBox box = new CheckBox(context);
        // A focusable child in a ListView row would take item clicks away from the row.
        box.setFocusable(false);
        // The box is checked before its listener is attached, so restoring the state never calls
        // the listener.
        box.setChecked(checked.contains(account.getUserId()));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The uid is boxed into the set, so checking the same account twice keeps a
                    // single entry.
                    checked.add(account.getUserId());
                } else {
                    checked.remove(account.getUserId());
                }
            }
        });
        row.addView(box);
        return row;
    }
}
