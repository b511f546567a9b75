/*
 * Robolectric tests that drive the app's main activity through its bottom tabs and check which
 * fragment fills the container after each click, then check how a login interacts with the home
 * page's card request. Each test builds an activity, clicks tabs or buttons, and idles the main
 * looper until a condition holds before it asserts. Two tests hold the card reply on the test
 * server with a latch, so that the reply lands at a chosen moment: after the login result is
 * delivered, or while the activity is stopped with its state saved. assertShows idles the looper
 * before it inspects the container, so fragment transactions committed by a click have been
 * applied.
 */
package com.fenvora.medical.bjzy.patient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.fenvora.medical.bjzy.patient.AppTestCase;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.ui.card.MPCardCloseDeptFragment;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestCase {

    /** The manifest's launcher opens home, and each tab shows its page; Mine asks for a login first. */
    @Test
    public void launcherOpensEachOfTheFiveTabs() throws Exception {
        // The launcher intent is limited to the app's own package, so resolution finds this app's
        // entry activity; the class is never named, so the test follows whatever the manifest
        // declares.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        // The resolved class name is loaded and narrowed to Activity, so Robolectric builds the
        // real launcher class; setup() runs it through create, start and resume.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        assertShows(activity, NewMainpageFragment.class);

        // tabs and pages are parallel arrays: the click at index i must show the fragment at index
        // i, and ending on btn_mainpage checks the return to home after the other pages.
        int[] tabs = {R.id.btn_visit, R.id.btn_service, R.id.btn_find, R.id.btn_mainpage};
        Class<?>[] pages = {MainpageFragment.class, KnowledgeFragment.class, FindFragment.class,
                NewMainpageFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            assertShows(activity, pages[i]);
        }

        // With no user logged in, Mine starts LoginActivity and the container keeps the home page.
        activity.findViewById(R.id.btn_mine).performClick();
        nextStarted(activity, LoginActivity.class);
        assertShows(activity, NewMainpageFragment.class);

        loginAs("13800000001", "123456");
        activity.findViewById(R.id.btn_mine).performClick();
        assertShows(activity, MineFragment.class);
        assertEquals("张伟", text(activity, R.id.person_name));
    }

    /** Logging in from Mine while the home's card reply is held until Mine shows: Mine shows the user. */
    @Test
    public void loginFromMineWhileTheHomeReloadsItsCards() throws Exception {
        // The home's start-up loads are left to settle before Mine is clicked, so they do not
        // overlap the login steps.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleMainUntil(AppTestCase::volleyIdle);
        main.findViewById(R.id.btn_mine).performClick();
        Intent toLogin = nextStarted(main, LoginActivity.class);
        LoginActivity login = open(toLogin);
        // The card list reply is held before the login is sent, so any card reload the login
        // causes cannot complete until the latch is counted down.
        CountDownLatch cards = server.hold("Card/getCardListOfUser");
        type(login, R.id.username, "13800000001");
        type(login, R.id.password, "123456");
        login.findViewById(R.id.btn_login).performClick();
        idleMainUntil(login::isFinishing);

        // The login screen runs as a separate activity, so its RESULT_OK is handed to main through
        // the shadow, as the framework would on return.
        shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, null);
        // The card reply is released only after the result has been delivered, so it lands while
        // Mine is chosen; the asserts check that the container still holds Mine with the user's
        // name.
        cards.countDown();
        idleMainUntil(AppTestCase::volleyIdle);
        assertShows(main, MineFragment.class);
        assertEquals("张伟", text(main, R.id.person_name));
    }

    /** The home's card reply arriving while the app is in the background: back in front, the new cards show. */
    @Test
    public void cardsArriveWhileTheAppIsInTheBackground() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        idleMainUntil(AppTestCase::volleyIdle);
        loginAs("13800000003", "111111");
        CountDownLatch cards = server.hold("Card/getCardListOfUser");
        // The refresh click starts a card request, and the server holds its reply.
        home.get().findViewById(R.id.refresh_btn).performClick();
        // The reply is released only after the activity is stopped and its state saved, the point
        // after which a plain fragment commit is refused; the assert after start and resume checks
        // that the new card fragment still appears.
        home.pause().stop().saveInstanceState(new Bundle());
        cards.countDown();
        idleMainUntil(AppTestCase::volleyIdle);
        home.start().resume();
        assertTrue(home.get().getSupportFragmentManager().findFragmentById(R.id.fragment_card_1)
                instanceof MPCardCloseDeptFragment);
    }

    /** After a recreate (a rotation) on the 就诊 tab, a login reloads the home for the user. */
    @Test
    public void loginAfterARecreate() throws Exception {
        // The test starts on the visit tab, so the recreated activity must restore that tab's
        // page.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.btn_visit).performClick();
        idleMainUntil(AppTestCase::volleyIdle);
        // recreate() builds a new instance; main refers to it, and the old instance must not be
        // used after this point.
        MainActivity main = controller.recreate().get();
        idleMainUntil(AppTestCase::volleyIdle);
        loginAs("13800000003", "111111");
        // The login broadcast is sent by hand to the recreated instance, so its receiver must be
        // registered by the new activity, not the destroyed one.
        main.sendBroadcast(new Intent(LoginActivity.LoginBroadCastFlag));
        // The wait itself is the pass condition: the first department shortcut must show the value
        // this account's data gives, with no requests still pending.
        idleMainUntil(() -> text(main, R.id.dept_text_1).equals("呼吸内科") && volleyIdle());
    }

    /**
     * The looper is idled first so transactions from the last click have run; the test then checks
     * the fragment's type and also that the container is visible, which catches a correct fragment
     * inside a hidden container.
     */
    private static void assertShows(Activity activity, Class<?> page) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isInstance(((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)));
        assertTrue(activity.findViewById(R.id.fragment_container).isShown());
    }
}
