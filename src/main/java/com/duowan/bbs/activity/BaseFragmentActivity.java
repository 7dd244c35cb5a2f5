/*
 * Base for the app's activities. On each resume and pause it reports the activity to
 * MobclickAgent, and it also calls com.yy.a.a.a_2.a() with this activity.
 */
package com.duowan.bbs.activity;

import android.support.v4.app.FragmentActivity;

import com.duowan.bbs.AppContext;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        com.yy.a.a.a_2.a().a(this, AppContext.statOption);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        com.yy.a.a.a_2.a().a(0L, this);
    }

}
