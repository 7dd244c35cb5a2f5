/*
 * Reports page start and end to MobclickAgent under the concrete subclass's simple name. onResume
 * and onPause count only while the fragment is visible, and onHiddenChanged covers show and hide
 * within one resumed period, so every start gets a matching end.
 */
package com.duowan.bbs.activity;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {

    private static final String TAG = BaseFragment.class.getSimpleName();

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            MobclickAgent.onPageStart(getClass().getSimpleName());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isHidden()) {
            MobclickAgent.onPageStart(getClass().getSimpleName());
        } else {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        }
    }
}
