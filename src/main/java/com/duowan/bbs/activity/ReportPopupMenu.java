/*
 * Full-screen dialog where the user picks a report reason from a radio group, may add free text,
 * and receives the combined string through an OnReportListener. selectedReason follows the checked
 * radio button. The first option is checked in onCreateView, so a reason exists before any click.
 * show(FragmentActivity) removes any dialog already shown under the same tag before showing this
 * one.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.duowan.bbs.R;

public class ReportPopupMenu extends DialogFragment implements View.OnClickListener {

    private OnReportListener listener;

    private String selectedReason;
    private EditText reasonInput;

    public void setOnReportListener(OnReportListener listener) {
        this.listener = listener;
    }

    public static ReportPopupMenu newInstance() {
        ReportPopupMenu instance = new ReportPopupMenu();
        // No frame and theme 0 leave all of the look to the inflated layout and the window
        // settings in onActivityCreated.
        instance.setStyle(STYLE_NO_FRAME, 0);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.report_view, container, false);

        // consume clicks on the background
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        RadioGroup rgReport = (RadioGroup) layout.findViewById(R.id.rg_report);
        rgReport.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rbReason = (RadioButton) group.findViewById(checkedId);
                selectedReason = rbReason.getText().toString();
            }
        });
        // Checking happens after the listener is attached, so the listener runs and fills
        // selectedReason.
        rgReport.check(R.id.btn_report_item_1);

        reasonInput = (EditText) layout.findViewById(R.id.et_report);

        layout.findViewById(R.id.btn_cancel).setOnClickListener(this);
        layout.findViewById(R.id.btn_report).setOnClickListener(this);

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        // A transparent background with MATCH_PARENT for both sides makes the layout cover the
        // whole screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Removing the old tagged dialog and adding the new one happen in one transaction. The back
     * stack entry lets Back pop the dialog.
     */
    public void show(FragmentActivity activity) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("report_dialog");
        if (fragment != null) {
            ft.remove(fragment);
        }
        ft.addToBackStack(null);
        show(ft, "report_dialog");
    }

    /**
     * A cancel reports RESULT_CANCELED to the target fragment, if one is set; the report listener
     * is not called.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        int viewId = v.getId();
        if (viewId == R.id.btn_cancel) {
            dismiss();
        } else if (viewId == R.id.btn_report) {
            // With no listener the report button does nothing and the dialog stays open. Free text
            // is appended after a comma, so the picked reason followed by extra text becomes
            // "reason,extra". The dialog is dismissed before the listener runs.
            if (listener != null) {
                if (!TextUtils.isEmpty(reasonInput.getText())) {
                    selectedReason += "," + reasonInput.getText().toString();
                }
                dismiss();
                listener.onReport(selectedReason);
            }
        }
    }

    /**
     * Called before either button acts. It uses the input's window token to hide the keyboard of
     * the dialog window.
     */
    public void hideKeyboard() {
        Activity act = (Activity) getContext();
        if (act != null) {
            reasonInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(reasonInput.getWindowToken(), 0);
        }
    }

    public interface OnReportListener {
        void onReport(String reason);
    }
}
