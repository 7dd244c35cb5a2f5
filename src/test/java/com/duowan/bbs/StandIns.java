package com.duowan.bbs;

import static org.junit.Assert.fail;

import com.duowan.bbs.login.LoginManager;
import com.duowan.bbs.standin.ForumServer;
import com.yy.android.udbopensdk.StandInAccounts;

import de.greenrobot.event.EventBus;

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
            newEventBus();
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

    /**
     * The screens of earlier tests stay registered on the default bus and would answer this test's
     * events (a sign-in reloads their lists); each test gets a new default bus, as a new process.
     */
    private static void newEventBus() throws ReflectiveOperationException {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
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
