package com.fenvora.medical.bjzy.patient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvora.medical.bjzy.patient.helper.UserHelper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Shared by the app's tests: the Robolectric runner, the main looper, a fresh user per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** UserHelper is a singleton holding the last test's application and user. */
    @After
    public void forgetUser() throws Exception {
        Field me = UserHelper.class.getDeclaredField("me");
        me.setAccessible(true);
        me.set(null, null);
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
