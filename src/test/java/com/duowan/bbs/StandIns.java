package com.duowan.bbs;

import static org.junit.Assert.fail;

import com.android.volley.RequestQueue;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.login.LoginManager;
import com.duowan.bbs.standin.ForumServer;
import com.yy.android.udbopensdk.StandInAccounts;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the forum stand-in for a test, empty, with the app pointed at it. The forum's host name
 * resolves to this machine through the test JVM's hosts file (jdk.net.hosts.file in the pom).
 */
public class StandIns {

    public static ForumServer forum() {
        try {
            ForumServer server = ForumServer.start();
            System.setProperty("bbs.url", "http://bbs.duowan.com:" + server.port() + "/");
            server.reset();
            StandInAccounts.reset();
            restartLoginManager();
            restartApiQueue();
            return server;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * LoginManager keeps the first context of the process; each test has a new application, so
     * the manager is made anew on it, as at a start of the app.
     */
    private static void restartLoginManager() throws ReflectiveOperationException {
        Field instance = LoginManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LoginManager.init(RuntimeEnvironment.getApplication());
    }

    /** ForumApi's queue keeps its cache in the first application's folder: made anew, as at a start. */
    private static void restartApiQueue() throws ReflectiveOperationException {
        Field queue = ForumApi.class.getDeclaredField("queue");
        queue.setAccessible(true);
        if (queue.get(null) != null) {
            ((RequestQueue) queue.get(null)).stop();
        }
        queue.set(null, null);
    }

    /**
     * Runs the main looper, its clock going on in steps of 10 ms, until the condition holds, for at
     * most ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
