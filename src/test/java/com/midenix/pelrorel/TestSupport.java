package com.midenix.pelrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.flyup.common.utils.ThreadManager;
import com.flyup.utils.UserPreference;
import com.midenix.pelrorel.dao.PeanutOpenHelper;
import com.midenix.pelrorel.one.home.OneHomeActivity;
import com.midenix.pelrorel.one.signinlogin.OneSimpleLoginActivity;
import com.midenix.pelrorel.util.IMConnect;
import com.midenix.pelrorel.view.activityimpl.LogInActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: starts the backend stand-in once and points the app's host settings at it
 * (call server() from @BeforeClass or @Before, before the Application is created), and idles the
 * main looper until a condition holds. reset() (from @BeforeClass) forgets what earlier test classes
 * left in the process's statics: the database helper, the IM socket, EventBus subscribers.
 * settle() runs after each test (TestApplication). Also signs in through the app's own screens,
 * starts the screens the app asks for and talks to the stand-in as another device would.
 */
public final class TestSupport {
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();
    private static final AtomicInteger NEXT = new AtomicInteger(1);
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

    /** Forgets the statics (see above); answers server(). */
    public static BackendServer reset() throws Exception {
        IMConnect.disconnect();
        forgetOpenHelper();
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(subscriber);
        }
        STARTED.clear();
        return server();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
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

    /** Idles the main looper in 100 ms steps (moving its clock) until cond holds, then as idleUntil. */
    public static void runUntil(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        idleUntil(cond);
    }

    /** Builds and shows the activity the intent starts, checked to be of that type. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        STARTED.add(controller);
        return controller.setup().get();
    }

    /** Ends the activities start() built (their EventBus and observer registrations go with them). */
    public static void destroyStarted() {
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            try {
                STARTED.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed by the test
            }
        }
        STARTED.clear();
    }

    /** The launcher, "login with account", the login screen, then the home screen. */
    public static OneHomeActivity loginAs(String account, String password) throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        OneSimpleLoginActivity welcome = start(OneSimpleLoginActivity.class, launch);
        runUntil(() -> welcome.findViewById(R.id.ll_new_lr).getVisibility() == View.VISIBLE);
        welcome.findViewById(R.id.login_with_account).performClick();
        assertTrue(welcome.isFinishing());
        LogInActivity login = start(LogInActivity.class, shadowOf(app()).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertTrue(login.isFinishing());
        OneHomeActivity home = start(OneHomeActivity.class, shadowOf(app()).getNextStartedActivity());
        // the IM socket opens for the new user: wait until the stand-in sees it. (When the same
        // user's socket of an earlier test closes late, the stand-in may forget the new one; the
        // app then connects again.)
        String userId = UserPreference.getUserId();
        long deadline = System.currentTimeMillis() + 20_000;
        long retry = System.currentTimeMillis() + 3_000;
        while (!server().online(userId)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            if (System.currentTimeMillis() > retry) {
                IMConnect.connectSocketServer();
                retry = System.currentTimeMillis() + 3_000;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError(userId + " never connected to the IM stand-in");
            }
        }
        return home;
    }

    /** A new account on the stand-in (its own request, as another device would make it); answers the user row. */
    public static JSONObject newUser(int sex) throws Exception {
        String nick = "ms" + NEXT.getAndIncrement() + (char) ('a' + sex);
        JSONObject reply = JSON.parseObject(post("/v1/regist.dx",
                "nickName=" + URLEncoder.encode(nick, "UTF-8") + "&sex=" + sex + "&password=secret1"));
        assertEquals(reply.toJSONString(), 1, reply.getIntValue("status"));
        return server().user(reply.getString("userId"));
    }

    /** Posts the form to the stand-in's path; answers the reply's text. */
    public static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server().url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(read(c.getInputStream()), StandardCharsets.UTF_8);
    }

    public static byte[] get(String url) throws Exception {
        return read(new URL(url).openConnection().getInputStream());
    }

    private static byte[] read(InputStream input) throws Exception {
        try (InputStream in = input) {
            return BackendServer.readAll(in);
        }
    }
}
