package com.fenvora.medical.bjzy.patient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.ui.LoginActivity;

import hospital.HospitalServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    /** UserHelper is a singleton holding the last test's application and user. */
    @After
    public void stopServerAndForgetUser() throws Exception {
        server.stop();
        Field me = UserHelper.class.getDeclaredField("me");
        me.setAccessible(true);
        me.set(null, null);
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
