/*
 * Shows a splash layout that fades in over one second, then opens GuideActivity on first start or
 * MainActivity otherwise. It finishes itself afterwards, so back does not return here. A launch
 * event goes to analytics, and an extra badge view is shown only for one distribution channel read
 * from app metadata.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.SettingsPrefs;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "AppStart");
        View view = View.inflate(this, R.layout.activity_splash, null);
        this.setContentView(view);
        View shouFaView = view.findViewById(R.id.iv_shoufa);
        String umengChannel = AppContext.getMetaValue("UMENG_CHANNEL");

        // Only one specific channel value shows the badge; a null or any other value hides it.
        if (umengChannel != null && umengChannel.equals("taobao")) {
            shouFaView.setVisibility(View.VISIBLE);
        } else {
            shouFaView.setVisibility(View.GONE);
        }
        AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
        aa.setDuration(1000);
        view.startAnimation(aa);
        // Navigation happens only when the fade ends, through onAnimationEnd.
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                navigateNext();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    private void navigateNext() {
        // Defaults to true, so with no stored flag the guide screen is shown.
        boolean first = SettingsPrefs.getBoolean("is_first_start_app", true);
        if (first) {
            GuideActivity.start(this);
        } else {
            MainActivity.start(this);
        }
        // Finishing removes the splash from the back stack.
        finish();
    }
}
