package com.duowan.bbs.activity;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

/**
 * Reports page start and end to MobclickAgent under the class's simple name, so subclasses are
 * tracked without code of their own.
 */
public class BaseFragment extends Fragment {

    private static final String TAG = BaseFragment.class.getSimpleName();

    @Override
    public void x() {
        super.x();
        if (!v()) {
            MobclickAgent.onPageStart(getClass().getSimpleName());
        }
    }

    @Override
    public void b(boolean flag) {
        super.b(flag);
        if (!v()) {
            MobclickAgent.onPageStart(getClass().getSimpleName());
        } else {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        }
    }

    @Override
    public void y() {
        super.y();
        if (!v()) {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        }
    }
}
