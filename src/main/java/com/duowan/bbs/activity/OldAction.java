package com.duowan.bbs.activity;

import android.app.Activity;
import android.view.View;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.bean.Result;
import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.util.UiHelper;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;

/**
 * Sends an action of the older screens to the forum on its own thread, a picture first when it
 * has one (its attachment id goes as "aids"); its outcome comes back on the main thread.
 */
class OldAction extends Thread {

    interface Done {
        void done(Result result);
    }

    private final Activity activity;
    private final String module;
    private final Done done;
    private final String[] params;
    /** the path of the picture to upload first, or null */
    String image;

    OldAction(Activity activity, String module, Done done, String... params) {
        this.activity = activity;
        this.module = module;
        this.done = done;
        this.params = params;
    }

    /** An editor's send: the forum's message shows; on success the drafts under the keys go and the screen closes with RESULT_OK. */
    static Done closeOnSuccess(final Activity activity, final View button, final String... keys) {
        button.setEnabled(false);
        return new Done() {
            @Override
            public void done(Result result) {
                button.setEnabled(true);
                UiHelper.showToast(activity, result.getMessage());
                if (result.OK()) {
                    AppContext.getInstance().removeProperty(keys);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        };
    }

    @Override
    public void run() {
        String[] all = params;
        if (image != null) {
            String aid = AppContext.getInstance().uploadImage(image);
            all = Arrays.copyOf(params, params.length + 2);
            all[params.length] = "aids";
            all[params.length + 1] = aid == null ? "" : aid;
        }
        Rsp<Rsp.Variables> rsp = AppContext.getInstance().postApi(module, new TypeToken<Rsp<Rsp.Variables>>() {}.getType(), all);
        final Result result = Result.of(rsp);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                done.done(result);
            }
        });
    }
}
