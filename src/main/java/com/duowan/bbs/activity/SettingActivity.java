/*
 * Top settings screen: each row opens a sub-screen or runs an action, and every row click except
 * back also logs a Umeng analytics event tagged with the current user's id. The version row runs
 * an update check through UmengUpdateAgent and shows a progress dialog until the registered
 * listener reports a status.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.login.CurrentUserHolder;
import com.duowan.bbs.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;

public class SettingActivity extends BaseFragmentActivity {

    private TextView versionText;
    private ProgressDialogFragment progressDialog;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        // The back icon and every row share one listener, which branches on the clicked view's id.
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.rl_browsing_setting).setOnClickListener(clickListener);
        findViewById(R.id.rl_message_alerts).setOnClickListener(clickListener);
        findViewById(R.id.rl_privacy_setting).setOnClickListener(clickListener);
        findViewById(R.id.rl_features).setOnClickListener(clickListener);
        findViewById(R.id.rl_version_info).setOnClickListener(clickListener);
        findViewById(R.id.rl_feedback).setOnClickListener(clickListener);
        findViewById(R.id.rl_about).setOnClickListener(clickListener);

        versionText = (TextView) findViewById(R.id.tv_version);
        versionText.setText(AppContext.getVersionName());
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Stays null for back, so only rows that set a name produce an analytics event.
            String eventName = null;
            if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.rl_browsing_setting) {
                eventName = "设置页_浏览设置";
                SettingBrowsingActivity.start(SettingActivity.this);
            } else if (id == R.id.rl_message_alerts) {
                eventName = "设置页_消息提醒";
                SettingMessageAlertActivity.start(SettingActivity.this);
            } else if (id == R.id.rl_privacy_setting) {
                eventName = "设置页_隐私设置";
                SettingPrivacyActivity.start(SettingActivity.this);
            } else if (id == R.id.rl_features) {
                eventName = "设置页_辅助功能";
                SettingFeaturesActivity.start(SettingActivity.this);
            } else if (id == R.id.rl_version_info) {
                eventName = "设置页_版本信息";
                checkForUpdate();
            } else if (id == R.id.rl_feedback) {
                eventName = "设置页_意见反馈";
                AttentionActivity.start(SettingActivity.this, 2174);
            } else if (id == R.id.rl_about) {
                eventName = "设置页_关于";
                AboutActivity.start(SettingActivity.this);
            }
            if (eventName != null) {
                // The map is an anonymous HashMap subclass filled in its initializer; it carries
                // one "uid" entry read from CurrentUserHolder at click time.
                MobclickAgent.onEvent(SettingActivity.this, eventName, new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(CurrentUserHolder.getCurrentUser().getUserId()));
                    }
                });
            }
        }
    };

    /**
     * Order matters: the dialog is shown and the listener registered before update starts, so the
     * callback that dismisses the dialog is in place when the result arrives.
     */
    private void checkForUpdate() {
        progressDialog = ProgressDialogFragment.newInstance();
        progressDialog.show(this);

        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int status, UpdateResponse updateResponse) {
                // The dialog is dismissed for every status, including values the switch below does
                // not handle.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                switch (status) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateResponse);
                        break;
                    case 1: // has no update
                        ToastUtil.makeText(SettingActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                        break;
                    case 2: // none wifi
                        ToastUtil.makeText(SettingActivity.this, "只在wifi下更新", Toast.LENGTH_SHORT).show();
                        break;
                    case 3: // time out
                        ToastUtil.makeText(SettingActivity.this, "检查版本信息超时", Toast.LENGTH_SHORT).show();
                        break;
                }
                // Unregisters itself after one result, so a later update check elsewhere does not
                // call back into this activity.
                UmengUpdateAgent.setUpdateListener(null);
            }
        });
        UmengUpdateAgent.update(this);
    }
}
