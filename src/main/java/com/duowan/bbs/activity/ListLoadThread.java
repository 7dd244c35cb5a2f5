package com.duowan.bbs.activity;

import android.os.Handler;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.comm.Rsp;

import java.lang.reflect.Type;
import java.util.List;

/**
 * An older list screen's page, loaded on its own thread: the module's page of a user's list, read
 * into the list's bean and handed to the handler as message `action` (arg1 1 when the page had
 * rows, else 0; arg2 the page; obj the bean), or as message -1 when it could not be read.
 */
abstract class ListLoadThread<T> extends Thread {

    private final String module;
    private final Type type;
    private final int uid;
    private final int page;
    private final int action;
    private final Handler handler;

    ListLoadThread(String module, Type type, int uid, int page, int action, Handler handler) {
        this.module = module;
        this.type = type;
        this.uid = uid;
        this.page = page;
        this.action = action;
        this.handler = handler;
    }

    abstract List rows(T bean);

    /** What the handler gets: the bean, told where its page stands (hasMore: the page had rows). */
    abstract Object result(T bean, int page, boolean hasMore);

    @Override
    public void run() {
        Rsp<T> rsp = AppContext.getInstance().getApi(module, type, "uid", String.valueOf(uid), "page", String.valueOf(page));
        if (rsp == null || !rsp.isSuccess()) {
            handler.sendEmptyMessage(-1);
            return;
        }
        boolean hasRows = !rows(rsp.Variables).isEmpty();
        handler.obtainMessage(action, hasRows ? 1 : 0, page, result(rsp.Variables, page, hasRows)).sendToTarget();
    }
}
