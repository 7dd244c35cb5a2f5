package com.duowan.bbs.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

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
}
