package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.bbs.R;

/**
 * Asks to confirm an action: the message with cancel and confirm buttons, over a mask that fills
 * the activity's window. Confirm closes the popup and calls the confirm listener; cancel, a tap
 * on the mask or back only closes it. The dismiss listener hears every close.
 */
public class ConfirmPopup implements View.OnClickListener {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private Context context;
    private OnConfirmListener confirmListener;
    private PopupWindow popupWindow;

    public ConfirmPopup(Context context, String message, OnConfirmListener confirmListener,
                        PopupWindow.OnDismissListener dismissListener) {
        this.context = context;
        this.confirmListener = confirmListener;
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_confirm, null, false);
        ((TextView) popupView.findViewById(R.id.tv_message)).setText(message);
        popupView.setOnClickListener(this);
        popupView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        popupView.findViewById(R.id.tv_confirm).setOnClickListener(this);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOnDismissListener(dismissListener);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.mask)));
    }

    public void show() {
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, 0, 0);
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        if (v.getId() == R.id.tv_confirm && confirmListener != null) {
            confirmListener.onConfirm();
        }
    }
}
