package com.duowan.bbs.activity;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.util.UiHelper;
import com.google.gson.reflect.TypeToken;

/** An action of UserInfoActivity on its user, sent on its own thread; its outcome shows as a toast and the profile loads anew. */
class UserAction {

    static void send(final UserInfoActivity activity, final String module, final String... params) {
        new Thread() {
            @Override
            public void run() {
                final Rsp<Rsp.Variables> rsp = activity.appContext.postApi(module, new TypeToken<Rsp<Rsp.Variables>>() {}.getType(), params);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (UiHelper.showOutcome(activity, rsp)) {
                            new UserInfoLoadThread(activity).start();
                        }
                    }
                });
            }
        }.start();
    }
}
