/*
 * Shows and edits message-notification preferences as seven toggles, each backed by a boolean
 * preference. onCreate only finds the views and attaches one shared click listener. onResume calls
 * refreshToggles, so the toggles show the stored values each time the screen comes to the front.
 * The master "bbs_message_alert" toggle is linked to the voice and vibration toggles: changing the
 * master rewrites those two on screen through refreshToggles, and changing either one recomputes
 * the master in updateAlertState. Both paths call NotificationHelper.setDoNotDisturb, and those
 * three toggles also send analytics events with the user id and a status code.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.duowan.bbs.R;
import com.duowan.bbs.SettingsPrefs;
import com.duowan.bbs.login.CurrentUserHolder;
import com.duowan.bbs.util.NotificationHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SettingMessageAlertActivity extends BaseFragmentActivity {

    /**
     * Bound to the "bbs_message_alert" preference; its checked state is also what gets passed to
     * NotificationHelper.setDoNotDisturb.
     */
    private ToggleButton messageAlertToggle;
    private ToggleButton voiceToggle;
    private ToggleButton vibrationToggle;
    private ToggleButton replyToggle;
    private ToggleButton atToggle;
    private ToggleButton newFanToggle;
    private ToggleButton chatToggle;

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingMessageAlertActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setting_message_alert);
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        messageAlertToggle = (ToggleButton) findViewById(R.id.btn_message_alert);
        messageAlertToggle.setOnClickListener(clickListener);
        voiceToggle = (ToggleButton) findViewById(R.id.btn_message_alert_voice);
        voiceToggle.setOnClickListener(clickListener);
        vibrationToggle = (ToggleButton) findViewById(R.id.btn_message_alert_vibration);
        vibrationToggle.setOnClickListener(clickListener);
        replyToggle = (ToggleButton) findViewById(R.id.btn_message_alert_reply);
        replyToggle.setOnClickListener(clickListener);
        atToggle = (ToggleButton) findViewById(R.id.btn_message_alert_at);
        atToggle.setOnClickListener(clickListener);
        newFanToggle = (ToggleButton) findViewById(R.id.btn_message_alert_new_fan);
        newFanToggle.setOnClickListener(clickListener);
        chatToggle = (ToggleButton) findViewById(R.id.btn_message_alert_chat);
        chatToggle.setOnClickListener(clickListener);
    }

    /**
     * When the master flag is true, voice and vibration are shown unchecked whatever their stored
     * values are. Otherwise they show their stored values, which default to true. The four
     * category toggles do not depend on the master flag and also default to true.
     */
    private void refreshToggles() {
        boolean enabled = SettingsPrefs.getBoolean("bbs_message_alert", false);
        messageAlertToggle.setChecked(enabled);
        if (enabled) {
            voiceToggle.setChecked(false);
            vibrationToggle.setChecked(false);
        } else {
            voiceToggle.setChecked(SettingsPrefs.getBoolean("bbs_message_alert_voice", true));
            vibrationToggle.setChecked(SettingsPrefs.getBoolean("bbs_message_alert_vibration", true));
        }
        replyToggle.setChecked(SettingsPrefs.getBoolean("bbs_message_alert_reply", true));
        atToggle.setChecked(SettingsPrefs.getBoolean("bbs_message_alert_at", true));
        newFanToggle.setChecked(SettingsPrefs.getBoolean("bbs_message_alert_new_fan", true));
        chatToggle.setChecked(SettingsPrefs.getBoolean("bbs_message_alert_chat", true));
    }

    /**
     * Saves the master flag first so refreshToggles reads the new value; the voice and vibration
     * toggles change on screen, but their own preferences are not rewritten here.
     */
    private void setMessageAlert(boolean enabled) {
        SettingsPrefs.putBoolean("bbs_message_alert", enabled);
        refreshToggles();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String eventName = null;
            // 1 means the clicked toggle is now checked and 2 unchecked; the value is only sent
            // when an event name was set.
            int status = 1;
            int id = v.getId();
            if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.btn_message_alert) {
                // A ToggleButton flips its state before the click listener runs, so isChecked()
                // already returns the new state to store.
                setMessageAlert(messageAlertToggle.isChecked());
                NotificationHelper.setDoNotDisturb(SettingMessageAlertActivity.this, messageAlertToggle.isChecked());
                status = messageAlertToggle.isChecked() ? 1 : 2;
                eventName = "消息提醒页_免打扰开关";
            } else if (id == R.id.btn_message_alert_voice) {
                SettingsPrefs.putBoolean("bbs_message_alert_voice", voiceToggle.isChecked());
                // Recomputes the master toggle from the current voice and vibration toggles; for
                // example, turning voice off while vibration is already off sets the master flag
                // to true.
                updateAlertState();
                status = voiceToggle.isChecked() ? 1 : 2;
                eventName = "消息提醒页_声音提示";
            } else if (id == R.id.btn_message_alert_vibration) {
                SettingsPrefs.putBoolean("bbs_message_alert_vibration", vibrationToggle.isChecked());
                updateAlertState();
                status = vibrationToggle.isChecked() ? 1 : 2;
                eventName = "消息提醒页_震动提示";
            } else if (id == R.id.btn_message_alert_reply) {
                // The four category toggles only save their own value; they update nothing else
                // and send no analytics event.
                SettingsPrefs.putBoolean("bbs_message_alert_reply", replyToggle.isChecked());
            } else if (id == R.id.btn_message_alert_at) {
                SettingsPrefs.putBoolean("bbs_message_alert_at", atToggle.isChecked());
            } else if (id == R.id.btn_message_alert_new_fan) {
                SettingsPrefs.putBoolean("bbs_message_alert_new_fan", newFanToggle.isChecked());
            } else if (id == R.id.btn_message_alert_chat) {
                SettingsPrefs.putBoolean("bbs_message_alert_chat", chatToggle.isChecked());
            }
            // status is always 1 or 2 here, so this check comes down to whether an event name was
            // set.
            if (eventName != null && status > 0) {
                final int statusCode = status;
                MobclickAgent.onEvent(SettingMessageAlertActivity.this, eventName, new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(CurrentUserHolder.getCurrentUser().getUserId()));
                        put("status", String.valueOf(statusCode));
                    }
                });
            }
        }
    };


    /**
     * The master flag becomes true only when voice and vibration are both unchecked, and false as
     * soon as either is checked. The result goes to the toggle, the preference and
     * NotificationHelper.setDoNotDisturb together.
     */
    private void updateAlertState() {
        boolean enable = !voiceToggle.isChecked() && !vibrationToggle.isChecked();
        if (!enable) {
            messageAlertToggle.setChecked(false);
            SettingsPrefs.putBoolean("bbs_message_alert", false);
        } else {
            messageAlertToggle.setChecked(true);
            SettingsPrefs.putBoolean("bbs_message_alert", true);
        }
        NotificationHelper.setDoNotDisturb(this, enable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate picks up changes made while this screen was in
        // the background.
        refreshToggles();
    }
}
