package com.duowan.bbs.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.Rsp;

/** Small helpers of the older screens. */
public class UiHelper {

    /** Closes the screen. */
    public static View.OnClickListener createBackListener(final Activity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        };
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Shows the server's message of an action, or the network error; true when the action succeeded. */
    public static boolean showOutcome(Context context, Rsp<?> rsp) {
        if (rsp == null || rsp.Message == null) {
            showToast(context, context.getString(R.string.network_not_connected));
            return false;
        }
        showToast(context, rsp.Message.messagestr);
        return rsp.isSuccess();
    }

    /** The app's main screen, in place of this one. */
    public static void openMain(Activity activity) {
        activity.startActivity(new android.content.Intent(activity, com.duowan.bbs.activity.MainActivity.class));
        activity.finish();
    }

    /** The device's home screen; the app stays as it is. */
    public static void openHome(Activity activity) {
        activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_MAIN)
                .addCategory(android.content.Intent.CATEGORY_HOME).setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Asks before leaving the app; yes closes every screen. */
    public static void confirmExit(final Activity activity) {
        new AlertDialog.Builder(activity).setMessage("确定退出?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppExitHelper.exit(activity);
                    }
                }).setNegativeButton("取消", null).show();
    }

    /** Makes a list inside a scrolling page as tall as all its rows. */
    public static void setListViewHeight(android.widget.ListView list) {
        android.widget.ListAdapter adapter = list.getAdapter();
        int height = 0;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            row.measure(0, 0);
            height += row.getMeasuredHeight() + list.getDividerHeight();
        }
        list.getLayoutParams().height = height;
        list.requestLayout();
    }

    public static void setBackground(View v, int drawable) {
        v.setBackgroundResource(drawable);
    }

    /** Keeps what is typed in the settings under the key, as a draft. */
    public static android.text.TextWatcher createDraftWatcher(Context context, final String key) {
        return new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                com.duowan.bbs.SettingsPrefs.putString(key, s.toString());
            }
        };
    }

    /** Puts the draft kept under the key back into the field. */
    public static void restoreDraft(Context context, android.widget.EditText edit, String key) {
        String draft = com.duowan.bbs.SettingsPrefs.getString(key);
        if (draft != null) {
            edit.setText(draft);
            edit.setSelection(draft.length());
        }
    }

    /** Shows the user's small avatar in the view. */
    public static void bindUserAvatar(Context context, android.widget.ImageView view, int uid) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(AvatarUrl.build(uid, "small"), view);
    }
}
