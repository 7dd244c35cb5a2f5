package com.duowan.bbs;

import static org.junit.Assert.fail;

import android.support.v4.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.login.LoginManager;
import com.duowan.bbs.standin.ForumServer;
import com.duowan.bbs.standin.PictureStore;
import com.umeng.update.UmengUpdateAgent;
import com.yy.android.udbopensdk.StandInAccounts;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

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
            UmengUpdateAgent.publish(null, null);
            restartLoginManager();
            newEventBus();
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
     * The screens of earlier tests stay registered on the default bus and would answer this test's
     * events (a sign-in reloads their lists); each test gets a new default bus, as a new process.
     */
    private static void newEventBus() throws ReflectiveOperationException {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Pulls the list down as a finger would: the spinner shows and the list's refresh listener runs. */
    public static void pull(SwipeRefreshLayout refresh) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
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

    /** Writes count pictures into the folder, each newer than the last, under the picture store; newest first. */
    public static List<String> pictures(File folder, int count) throws IOException {
        List<String> paths = new ArrayList<>();
        folder.mkdirs();
        for (int i = 0; i < count; i++) {
            File picture = new File(folder, "pic" + i + ".png");
            ImageIO.write(new BufferedImage(8 + i, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
            picture.setLastModified(1500000000000L + i * 60000L);
            paths.add(0, picture.getPath());
        }
        Robolectric.setupContentProvider(PictureStore.class, "media").folder = folder;
        return paths;
    }
}
