package com.fenvora.medical.bjzy.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.ui.LoginActivity;
import com.fenvora.medical.bjzy.patient.ui.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hospital.HospitalServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shared by the app's tests: the Robolectric runner, a freshly seeded stand-in server at the
 * app's host (the hosts file maps it to this machine), the main looper, a fresh user per test,
 * and the few helpers several test classes use.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected HospitalServer server;

    @Before
    public void startServer() throws Exception {
        server = HospitalServer.start(InetAddress.getByName("api.medical-app.example"), 443);
    }

    /**
     * Waits for the test's own requests to be answered and delivered (a reply delivered later
     * would run in the next test: the main looper outlives a test), then ends Volley's threads
     * and the server. UserHelper is a singleton holding the last test's application and user.
     * The app runs one request queue, so no more than its four network dispatchers are running.
     */
    @After
    public void stopServerAndForgetUser() throws Exception {
        idleMainUntil(AppTestCase::volleyIdle);
        int networkDispatchers = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher) {
                networkDispatchers++;
                ((NetworkDispatcher) thread).quit();
            } else if (thread instanceof CacheDispatcher) {
                ((CacheDispatcher) thread).quit();
            }
        }
        server.stop();
        Field me = UserHelper.class.getDeclaredField("me");
        me.setAccessible(true);
        me.set(null, null);
        assertTrue("request queues started: " + networkDispatchers / 4, networkDispatchers <= 4);
    }

    /**
     * Whether every request handed to Volley has been answered and its reply delivered: each
     * dispatcher thread waits on an empty queue and the main looper has nothing due. (The app's
     * one RequestQueue lives as long as its application; the test's end stops it.)
     */
    protected static boolean volleyIdle() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher) {
                Collection<?> queue = ReflectionHelpers.getField(thread,
                        thread instanceof NetworkDispatcher ? "mQueue" : "mCacheQueue");
                if (thread.getState() != Thread.State.WAITING || !queue.isEmpty()) {
                    return false;
                }
            }
        }
        return shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** Logs in the way the app does at start, from saved credentials. */
    protected static void loginAs(String phone, String password) throws InterruptedException {
        UserHelper.getInstance().saveLocalUserName(phone);
        UserHelper.getInstance().saveLocalPassword(password);
        LoginActivity.autoLogin(MyApplication.getInstance());
        idleMainUntil(() -> UserHelper.getInstance().getIsLogedIn());
    }

    /**
     * Runs the paused main looper until the condition holds (Volley answers from its own threads).
     * A view or row the condition reads that is not there yet counts as "not yet".
     */
    protected static void idleMainUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            RuntimeException notYet = null;
            try {
                if (done.getAsBoolean()) {
                    return;
                }
            } catch (NullPointerException | IndexOutOfBoundsException e) {
                notYet = e;
            }
            if (System.nanoTime() > deadline) {
                if (notYet != null) {
                    throw notYet;
                }
                fail("condition not met within 10 s");
            }
            Thread.sleep(10);
        }
    }

    /** MainActivity showing the tab of that bottom-bar button. */
    protected static MainActivity mainActivityOnTab(int tabButton) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tabButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The intent the activity started last (taken), checked to open the expected screen. */
    protected static Intent nextStarted(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen the intent names, created and shown. */
    @SuppressWarnings("unchecked")
    protected static <A extends Activity> A open(Intent intent) throws ClassNotFoundException {
        Class<A> screen = (Class<A>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the activity to start the next screen (after the server answered, if it must) and opens it. */
    protected static <A extends Activity> A openNextStarted(Activity from) throws Exception {
        idleMainUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return open(shadowOf(from).getNextStartedActivity());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view showing this text (the layouts bind these by android:onClick); returns the activity. */
    protected static <A extends Activity> A clickText(A activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
        return activity;
    }

    /** Clicks the first view under root (or root itself) showing exactly this text. */
    protected static void clickText(View root, String text) {
        View found = viewShowing(root, text);
        if (found == null) {
            fail("no view shows " + text);
        }
        found.performClick();
    }

    private static View viewShowing(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = viewShowing(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The six common-department shortcuts as a user reads them, row by row, joined by "|". */
    protected static String shortcutsRowByRow(Activity activity) {
        List<View> views = new ArrayList<>();
        for (int id : new int[] {R.id.dept_text_1, R.id.dept_text_2, R.id.dept_text_3, R.id.dept_text_4,
                R.id.dept_text_5, R.id.dept_text_6}) {
            views.add(activity.findViewById(id));
        }
        views.sort(Comparator.comparingInt((View v) -> onScreen(v)[1]).thenComparingInt(v -> onScreen(v)[0]));
        return views.stream().map(v -> ((TextView) v).getText().toString()).collect(Collectors.joining("|"));
    }

    private static int[] onScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /** GET (no body) or POST to the stand-in server over HTTP, as another client would. */
    protected static byte[] http(String path, String contentType, byte[] body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    path.startsWith("http") ? path : UserConf.RootUrl + path).openConnection();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                connection.getOutputStream().write(body);
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected static JsonObject json(byte[] bytes) {
        return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Books a day (yyyy-MM-dd) for 张伟's patient 1 through the server's own API, as another device would. */
    protected static void book(String day, int doctorId, String period) {
        JsonObject reply = json(http(UserConf.VisitRegAppointStateUrl, "application/json; charset=utf-8",
                ("{\"userid\":1,\"visitId\":\"1\",\"doctorId\":\"" + doctorId + "\",\"appointTime\":\"" + day
                        + "\",\"periodTime\":\"" + period + "\"}").getBytes(StandardCharsets.UTF_8)));
        assertEquals(reply.toString(), 0, reply.get("status").getAsInt());
    }
}
