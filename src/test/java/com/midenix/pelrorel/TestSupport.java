package com.midenix.pelrorel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.flyup.common.utils.ThreadManager;
import com.midenix.pelrorel.dao.PeanutOpenHelper;
import com.midenix.pelrorel.util.IMConnect;

import org.greenrobot.eventbus.EventBus;

import backend.BackendServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: starts the backend stand-in once and points the app's host settings at it
 * (call server() from @BeforeClass or @Before, before the Application is created), and idles the
 * main looper until a condition holds. reset() (from @BeforeClass) forgets what earlier test classes
 * left in the process's statics: the database helper, the IM socket, EventBus subscribers.
 * settle() runs after each test (TestApplication).
 */
public final class TestSupport {
    private static BackendServer server;

    private TestSupport() {
    }

    public static synchronized BackendServer server() throws Exception {
        if (server == null) {
            server = BackendServer.start();
            System.setProperty("pelrorel.host", server.url());
            System.setProperty("pelrorel.im.host", server.imUrl());
            System.setProperty("pelrorel.plugin.url", server.fileUrl("plugin.apk"));
        }
        return server;
    }

    public static void reset() throws Exception {
        IMConnect.disconnect();
        forgetOpenHelper();
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /**
     * Closes and forgets the process-wide PeanutOpenHelper, so the next getInstance opens the
     * database of the current test's application (each Robolectric test has its own files).
     */
    public static void forgetOpenHelper() throws Exception {
        Field field = PeanutOpenHelper.class.getDeclaredField("instance");
        field.setAccessible(true);
        PeanutOpenHelper old = (PeanutOpenHelper) field.get(null);
        if (old != null) {
            old.close();
        }
        field.set(null, null);
    }

    /**
     * Waits (at most 20 s) until the app's thread pools, which run its requests, are idle and the
     * main looper has run their replies, so no request of one test runs on into the next.
     */
    public static void settle() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (requestsDone() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < deadline);
    }

    /** True when the app's thread pools run nothing: every request's reply is on the main looper. */
    public static boolean requestsDone() {
        return idle(ThreadManager.getLongPool()) && idle(ThreadManager.getShortPool());
    }

    private static boolean idle(ThreadManager.ThreadPoolProxy pool) {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) pool.getPool();
        return executor.getActiveCount() == 0 && executor.getQueue().isEmpty();
    }

    /** Runs the main looper until cond holds; fails after 10 s. */
    public static void idleUntil(BooleanSupplier cond) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within 10 s");
            }
            Thread.sleep(10);
        }
    }
}
