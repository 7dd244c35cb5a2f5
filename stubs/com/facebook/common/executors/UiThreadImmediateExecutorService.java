/*
 * Stand-in for Fresco's UiThreadImmediateExecutorService (see README): runs a task at once when
 * called on the main thread, and otherwise posts it to the main thread.
 */
package com.facebook.common.executors;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class UiThreadImmediateExecutorService implements Executor {

    private static UiThreadImmediateExecutorService instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized UiThreadImmediateExecutorService getInstance() {
        if (instance == null) {
            instance = new UiThreadImmediateExecutorService();
        }
        return instance;
    }

    @Override
    public void execute(Runnable command) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            command.run();
        } else {
            handler.post(command);
        }
    }
}
