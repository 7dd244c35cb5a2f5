/*
 * Shows a progress dialog with a fixed wait message, set when the dialog is built.
 */
package com.duowan.bbs.widget;

import android.app.ProgressDialog;
import android.content.Context;

/** The older screens' "loading" dialog. */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setMessage("正在读取中请稍候.....");
    }
}
