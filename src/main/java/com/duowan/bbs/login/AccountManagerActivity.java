/*
 * Lists the saved accounts from LoginManager and lets the user switch to one, delete several, add
 * one or log out. Every click goes through onClick, which changes the shared editMode flag and
 * selectedUids set and then calls refresh(). refresh() rebuilds the whole list from those two and
 * the accounts field. Outside edit mode the set holds the uid shown as current or chosen for
 * switching; in edit mode it holds the uids ticked for deletion. Account changes posted on
 * EventBus reload the list, and login screens opened for a result close this screen when they hand
 * one back.
 */
package com.duowan.bbs.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.BaseFragmentActivity;
import com.duowan.bbs.login.udb.UserIntentHelper;
import com.duowan.bbs.util.AvatarUrl;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import de.greenrobot.event.EventBus;

public class AccountManagerActivity extends BaseFragmentActivity
        implements View.OnClickListener, PopupWindow.OnDismissListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, AccountManagerActivity.class);
    }

    private TextView editButton;
    private View logoutView, addAccountView;
    private LinearLayout accountList;
    private PopupWindow switchPopup;
    private View popupView;

    private ArrayList<UserAccount> accounts;
    private boolean editMode;
    /**
     * Compared by uid value; in edit mode it may be empty, otherwise it normally holds one uid.
     */
    private HashSet<Integer> selectedUids = new HashSet<>();
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);

        inflater = LayoutInflater.from(this);
        editButton = (TextView) findViewById(R.id.tv_edit);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_edit).setOnClickListener(this);
        addAccountView = findViewById(R.id.rl_account_add);
        addAccountView.setOnClickListener(this);
        logoutView = findViewById(R.id.ll_logout);
        logoutView.setOnClickListener(this);
        findViewById(R.id.ll_logout).setOnClickListener(this);
        accountList = (LinearLayout) findViewById(R.id.ll_account);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the login screen opened after the current account was logged out or
        // deleted; its result is passed on and this screen closes whatever the result code.
        if (requestCode == 1) {
            setResult(resultCode, data);
            finish();
        }
        // Request code 2 comes from the add-account row; the screen closes only when the returned
        // intent carries a logged-in account, so cancelling keeps the user here.
        if (requestCode == 2) {
            UserAccount account = UserIntentHelper.fromIntent(data);
            if (account != null && account.isLoggedIn()) {
                setResult(resultCode, data);
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events arrive only while visible; the
        // list is reloaded here to catch changes made while stopped.
        EventBus.getDefault().register(this);
        accounts = LoginManager.getInstance().getAccountList();
        // Keeps ticks or a pending switch choice across a stop and start; otherwise marks the
        // current user again.
        if (!editMode && !(switchPopup != null && switchPopup.isShowing())) {
            selectedUids.clear();
            selectedUids.add(CurrentUserHolder.getCurrentUser().getUserId());
        }
        refresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on the main thread because of its method name; the event's account
     * becomes the highlighted one unless a selection is in progress.
     */
    public void onEventMainThread(UserChangedEvent event) {
        accounts = LoginManager.getInstance().getAccountList();
        if (!editMode && !(switchPopup != null && switchPopup.isShowing())) {
            selectedUids.clear();
            selectedUids.add(event.account.getUserId());
        }
        refresh();
    }

    private void refresh() {
        editButton.setText(getString(editMode ? R.string.account_manager_delete : R.string.account_manager_edit));
        addAccountView.setVisibility(editMode ? View.GONE : View.VISIBLE);
        logoutView.setVisibility(!editMode && CurrentUserHolder.getCurrentUser().isLoggedIn() ? View.VISIBLE : View.GONE);

        // Rows are discarded and re-inflated on every refresh, so row state comes only from
        // editMode and selectedUids. A null account list gives an empty list.
        accountList.removeAllViews();
        int size = accounts != null ? accounts.size() : 0;
        for (int i = 0; i < size; i++) {
            addAccountItem(accounts.get(i), accountList, i, size);
        }
    }

    private void addAccountItem(final UserAccount account, ViewGroup container, int index, int size) {
        View v = inflater.inflate(R.layout.account_manager_item_view, container, false);
        ((SimpleDraweeView)v.findViewById(R.id.iv_avatar)).setImageURI(Uri.parse(AvatarUrl.build(account.getUserId(), "middle")));
        ((TextView) v.findViewById(R.id.tv_nickname)).setText(account.getUserName());
        ImageView editImage = (ImageView) v.findViewById(R.id.iv_edit);
        editImage.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // iv_edit shows the deletion tick in edit mode, and iv_current marks the chosen account
        // otherwise; only one of them is visible at a time.
        editImage.setSelected(editMode && selectedUids.contains(account.getUserId()));
        View currentImage = v.findViewById(R.id.iv_current);
        currentImage.setVisibility(!editMode ? View.VISIBLE : View.GONE);
        currentImage.setSelected(!editMode && selectedUids.contains(account.getUserId()));
        // With 3 accounts in edit mode, index 2 equals size - 1, so only the last row loses its
        // divider; outside edit mode every row keeps it.
        v.findViewById(R.id.divider).setVisibility(editMode && index == size - 1 ? View.GONE : View.VISIBLE);
        // The account travels in the tag so onClick can tell which row was tapped.
        v.setTag(account);
        v.setOnClickListener(this);
        container.addView(v);
    }

    private void togglePopup() {
        if (switchPopup != null) {
            if (!switchPopup.isShowing()) {
                switchPopup.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, 0, 0);
            } else {
                switchPopup.dismiss();
            }
        } else {
            popupView = inflater.inflate(R.layout.popup_switch_account, null, false);
            popupView.setOnClickListener(this);
            popupView.findViewById(R.id.tv_confirm).setOnClickListener(this);
            popupView.findViewById(R.id.tv_cancel).setOnClickListener(this);
            // Built on first use and reused afterwards. It is full screen and focusable, with a
            // mask-coloured background over the list, and can be closed by touching outside it.
            switchPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Every dismissal, whatever its cause, goes through onDismiss.
            switchPopup.setOnDismissListener(this);
            switchPopup.setTouchable(true);
            switchPopup.setOutsideTouchable(true);
            switchPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mask)));
            switchPopup.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, 0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode and restores the current user as selected; only a second
        // back closes the screen.
        if (editMode) {
            editMode = false;
            selectedUids.clear();
            selectedUids.add(CurrentUserHolder.getCurrentUser().getUserId());
            refresh();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String eventId = null;
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.tv_edit) {
            if (editMode) {
                int size = selectedUids.size();
                if (size > 0) {
                    LoginManager.getInstance().removeAccounts(selectedUids);
                    accounts = LoginManager.getInstance().getAccountList();
                    // Checked while the set still holds the deleted uids; deleting the signed-in
                    // account logs out and opens login with request code 1.
                    if (selectedUids.contains(CurrentUserHolder.getCurrentUser().getUserId())) {
                        LoginManager.getInstance().logout();
                        startActivityForResult(LoginManager.createLoginIntent(this), 1);
                    }
                    eventId = "账号管理页_删除";
                }
                editMode = false;
                selectedUids.clear();
                selectedUids.add(CurrentUserHolder.getCurrentUser().getUserId());
                refresh();
            } else {
                // Edit mode starts with nothing ticked, so the current account is not pre-selected
                // for deletion.
                editMode = true;
                selectedUids.clear();
                refresh();
                eventId = "账号管理页_编辑";
            }
        } else if (id == R.id.ll_account_item) {
            int uid = ((UserAccount) v.getTag()).getUserId();
            if (editMode) {
                // add returns false when the uid is already present, so a tap toggles it: with
                // {5}, tapping 5 leaves {}, and tapping 7 gives {5, 7}.
                if (!selectedUids.add(uid)) {
                    selectedUids.remove(uid);
                }
                refresh();
            } else if (uid != CurrentUserHolder.getCurrentUser().getUserId()) {
                selectedUids.clear();
                selectedUids.add(uid);
                refresh();
                togglePopup();
            }
        } else if (id == R.id.rl_account_add) {
            startActivityForResult(LoginManager.createLoginIntent(this), 2);
            eventId = "账号管理页_添加账号";
        } else if (id == R.id.ll_logout) {
            LoginManager.getInstance().logout();
            startActivityForResult(LoginManager.createLoginIntent(this), 1);
            eventId = "账号管理页_退出当前账号";
        } else if (id == R.id.tv_confirm) {
            // Switches only when exactly one uid is chosen, looking it up in the current list.
            // onBackPressed, outside edit mode, then closes the screen, and the toggle below
            // dismisses the popup.
            if (selectedUids.size() == 1) {
                int uid = selectedUids.iterator().next();
                if (accounts != null) {
                    for (int i = 0; i < accounts.size(); i++) {
                        UserAccount account = accounts.get(i);
                        if (account.getUserId() == uid) {
                            LoginManager.getInstance().switchAccount(account);
                            onBackPressed();
                            break;
                        }
                    }
                }
                eventId = "账号管理页_切换账号";
            }
            togglePopup();
        } else if (id == R.id.fl_popup || id == R.id.tv_cancel) {
            togglePopup();
            eventId = "账号管理页_取消切换账号";
        }
        if (eventId != null) {
            // The uid is read from CurrentUserHolder when the event is sent, after any switch or
            // logout above has run.
            MobclickAgent.onEvent(this, eventId, new HashMap<String, String>() {{
                put("uid", String.valueOf(CurrentUserHolder.getCurrentUser().getUserId()));
            }});
        }
    }

    @Override
    public void onDismiss() {
        // In edit mode the ticks are left alone.
        if (!editMode) {
            selectedUids.clear();
            selectedUids.add(CurrentUserHolder.getCurrentUser().getUserId());
            refresh();
        }
    }
}
