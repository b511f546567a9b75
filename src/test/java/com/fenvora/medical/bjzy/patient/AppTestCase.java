package com.fenvora.medical.bjzy.patient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.ui.LoginActivity;

import hospital.HospitalServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shared by the app's tests: the Robolectric runner, a freshly seeded stand-in server at the
 * app's host (the hosts file maps it to this machine), the main looper, a fresh user per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected HospitalServer server;

    @Before
    public void startServer() throws Exception {
        server = HospitalServer.start(InetAddress.getByName("api.medical-app.example"), 80);
    }

    /**
     * Waits for the test's own requests to be answered and delivered (a reply delivered later
     * would run in the next test: the main looper outlives a test), then ends Volley's threads
     * and the server. UserHelper is a singleton holding the last test's application and user.
     */
    @After
    public void stopServerAndForgetUser() throws Exception {
        idleMainUntil(AppTestCase::volleyIdle);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher) {
                ((NetworkDispatcher) thread).quit();
            } else if (thread instanceof CacheDispatcher) {
                ((CacheDispatcher) thread).quit();
            }
        }
        server.stop();
        Field me = UserHelper.class.getDeclaredField("me");
        me.setAccessible(true);
        me.set(null, null);
    }

    /**
     * Whether every request handed to Volley has been answered and its reply delivered: each
     * dispatcher thread waits on an empty queue and the main looper has nothing due. (The app
     * makes a new RequestQueue for most requests and never stops one; the test's end stops them.)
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

    /** Runs the paused main looper until the condition holds (Volley answers from its own threads). */
    protected static void idleMainUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                fail("condition not met within 10 s");
            }
            Thread.sleep(10);
        }
    }
}
