/*
 * Robolectric tests that build MainActivity, wait with idleMainUntil until the asynchronously
 * loaded department shortcuts and card fragments have filled their views, then click them and
 * check the next started intent and the screens it leads to. Which cards and shortcuts appear
 * depends on the login state that loginAs sets, so tests that log in before building the home see
 * that user's data at once, while tests that log in afterwards must pull down, press refresh or
 * return from a child screen. Robolectric does not hand activity results back by itself, so every
 * return from a login, bind or card screen is fed in with receiveResult. The helpers at the end
 * replay the login round trip, walk a card list to its first record, synthesize a pull-down drag
 * and compare the fragments sitting in the four card slots.
 */
package com.fenvora.medical.bjzy.patient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.fenvora.medical.bjzy.patient.AppTestCase;
import com.fenvora.medical.bjzy.patient.MyApplication;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.network.card.CardInfoListResponseType1;
import com.fenvora.medical.bjzy.patient.ui.card.CardAddActivity;
import com.fenvora.medical.bjzy.patient.ui.card.CardDetailType1Activity;
import com.fenvora.medical.bjzy.patient.ui.card.CardDetailType3Activity;
import com.fenvora.medical.bjzy.patient.ui.card.CardDetailType4Activity;
import com.fenvora.medical.bjzy.patient.ui.card.CardListActivity;
import com.fenvora.medical.bjzy.patient.ui.card.MPCardCloseDeptFragment;
import com.fenvora.medical.bjzy.patient.ui.card.MPCardTestListFragment;
import com.fenvora.medical.bjzy.patient.ui.card.MPCheckReportFragment;
import com.fenvora.medical.bjzy.patient.ui.card.MPVisitRecordFragment;
import com.fenvora.medical.bjzy.patient.ui.visit.VisitCardActivity;
import com.fenvora.medical.bjzy.patient.ui.visit.VisitDepartmentActivity;
import com.fenvora.medical.bjzy.patient.ui.visit.VisitDepartmentDetailActivity;
import com.fenvora.medical.bjzy.patient.ui.visit.VisitHotDepartmentActivity;
import com.fenvora.medical.bjzy.patient.ui.visit.VisitMyDoctorActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The home tab (department and function shortcuts, the cards) and the screens it opens. */
public class NewMainpageFragmentTest extends AppTestCase {

    /**
     * Slot containers in screen order; assertCards checks its i-th argument against SLOTS[i], so a
     * call can describe at most four cards.
     */
    private static final int[] SLOTS = {R.id.fragment_card_1, R.id.fragment_card_2, R.id.fragment_card_3,
            R.id.fragment_card_4};

    /** Names read row by row in the saved order; a name opens its department; editing goes through login. */
    @Test
    public void departmentShortcuts() throws Exception {
        MainActivity home = home();
        // The shortcuts arrive from a network reply after setup, so reading them straight away
        // would give empty strings.
        idleMainUntil(() -> text(home, R.id.dept_text_1).length() > 0);
        // The expected string follows the visual rows, not the view ids: the click below shows
        // dept_text_2 holding the fourth name, and the two trailing empty fields are slots with no
        // department.
        assertEquals("心血管内科|消化内科|普外科|小儿内科||", shortcutsRowByRow(home));

        // dept_text_4 is one of the blank slots; a blank shortcut must queue no intent at all.
        home.findViewById(R.id.dept_text_4).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.dept_text_2).performClick();
        // The intent carries the shortcut's name as title and its department id, both as string
        // extras.
        Intent detail = nextStarted(home, VisitDepartmentDetailActivity.class);
        assertEquals("小儿内科", detail.getStringExtra("title"));
        assertEquals("41", detail.getStringExtra("departmentId"));

        // Runs last because opensAfterLogin expects a logged-out user and leaves one logged in.
        opensAfterLogin(home, R.id.add_button, VisitHotDepartmentActivity.class);
    }

    /** A failure reply to a pull's departments or cards leaves the shortcuts and cards as they were. */
    @Test
    public void failedReloadsKeepShortcutsAndCards() throws Exception {
        MainActivity home = home();
        // Also waiting for the network queue to drain makes sure the first loads are done, so the
        // refusals below can only hit the reloads started by the pulls.
        idleMainUntil(() -> text(home, R.id.dept_text_1).length() > 0 && volleyIdle());
        // The first pass refuses the department action and the second also the card action, so
        // each kind of reload meets a refusal during a pull.
        for (String action : new String[] {"Department/getDepartOfUser", "Card/getCardListOfUser"}) {
            server.refuse(action);
            pullDown(home.findViewById(R.id.scrollview));
            // A kept view gives no change to wait for, so the wait is on the request queue
            // draining instead.
            idleMainUntil(AppTestCase::volleyIdle);
        }
        // The same string as after the first load shows that a failed reload does not clear the
        // shortcuts.
        assertEquals("心血管内科|消化内科|普外科|小儿内科||", shortcutsRowByRow(home));
        assertCards(home, MPCardTestListFragment.class, MPCheckReportFragment.class, MPVisitRecordFragment.class,
                MPCardCloseDeptFragment.class);
    }

    /** 预约挂号 opens the departments; 我的医生 needs a login first. */
    @Test
    public void functionShortcuts() throws Exception {
        MainActivity home = home();
        // The booking entry needs no login, so it opens the department screen at once.
        home.findViewById(R.id.visit_view).performClick();
        nextStarted(home, VisitDepartmentActivity.class);
        // Must come after the booking check: opensAfterLogin needs the user still logged out when
        // it starts.
        opensAfterLogin(home, R.id.doctor_view, VisitMyDoctorActivity.class);
    }

    /** Logged out: the catalog's cards ask for a login, the clinics card lists clinics; refresh reloads. */
    @Test
    public void cardsLoggedOutAndRefreshButton() throws Exception {
        MainActivity home = home();
        // Each card fragment fills its own views from its own reply, so all four are waited for
        // before any is read.
        idleMainUntil(() -> text(home, R.id.visit_content).length() > 0 && text(home, R.id.dept_1).length() > 0
                && text(home, R.id.content).length() > 0 && text(home, R.id.check_content).length() > 0);
        // Logged out, the slots follow the catalog order: lab list, check report, visit record,
        // closed clinics.
        assertCards(home, MPCardTestListFragment.class, MPCheckReportFragment.class, MPVisitRecordFragment.class,
                MPCardCloseDeptFragment.class);
        assertEquals("请登录后查看", text(home, R.id.content));
        assertEquals("请登录后查看", text(home, R.id.check_content));
        assertEquals("请登录后查看", text(home, R.id.visit_content));
        // Without a login there is no report to list, so the "more" link stays hidden.
        assertFalse(home.findViewById(R.id.check_more).isShown());
        assertEquals("心血管内科：王建国", text(home, R.id.dept_1));
        assertEquals("妇科：吴敏", text(home, R.id.dept_3));

        // card_main_2 is the clickable part of the closed-clinics card (its list title is checked
        // below), not the view of the second slot; it opens without a login.
        home.findViewById(R.id.card_main_2).performClick();
        CardListActivity clinics = open(nextStarted(home, CardListActivity.class));
        ListView rows = clinics.findViewById(R.id.card_list2);
        idleMainUntil(() -> rows.getAdapter().getCount() > 0);
        assertEquals("停诊信息", text(clinics, R.id.title));
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("消化内科：陈静", rowText(rows, 1, R.id.card_name));
        // The clinic rows are dated relative to the day the test runs, so the expected date is
        // computed, not written out.
        assertEquals(LocalDate.now().plusDays(1).toString(), rowText(rows, 1, R.id.card_date));

        // Logging in after the home was built leaves the cards showing the logged-out text until
        // refresh_btn reloads them.
        loginAs("13800000001", "123456");
        home.findViewById(R.id.refresh_btn).performClick();
        // The lab card's report title appears only after a reload made as the logged-in user.
        idleMainUntil(() -> text(home, R.id.content).equals("血常规"));
        assertEquals("张伟", text(home, R.id.name));
        assertEquals("采集日期：2026-11-20", text(home, R.id.set_date));
        assertEquals("审核日期：2026-11-21", text(home, R.id.check_date));
    }

    /** The lab card opens the reports, newest first; a report lists its tests. */
    @Test
    public void labCardOpensReportsAndTests() throws Exception {
        // Logging in before the home is built means its very first load already fetches this
        // user's cards.
        loginAs("13800000001", "123456");
        MainActivity home = home();
        idleMainUntil(() -> text(home, R.id.content).equals("血常规"));
        // Besides title and first row, the helper checks that the tapped row starts the detail
        // with amongId set to that row's record.
        Activity detail = listThenFirstDetail(home, R.id.card_main_1, "化验单", "血常规 2026-11-20",
                CardDetailType1Activity.class, "amongId", "L1001");
        ListView tests = detail.findViewById(R.id.list_view);
        idleMainUntil(() -> tests.getAdapter().getCount() > 0);
        // texts joins the header values with single spaces: report title, patient, collection
        // date, review date.
        assertEquals("血常规 张伟 2026-11-20 2026-11-21", texts(detail, R.id.item_title, R.id.value_1, R.id.value_2,
                R.id.value_3));
        assertEquals(4, tests.getAdapter().getCount());
        // Binds a fresh row from the adapter rather than reading a laid-out child, so the check
        // does not depend on layout.
        View first = tests.getAdapter().getView(0, null, tests);
        // Seven fields joined by spaces; the double space before the flag is one field rendered
        // empty, so a change that fills or drops a field breaks this string.
        assertEquals("白细胞计数 WBC 3.5-9.5 10.2 10^9/L  偏高", texts(first, R.id.item_1, R.id.item_2, R.id.item_3,
                R.id.item_4, R.id.item_5, R.id.item_6, R.id.item_7));
    }

    /** Check reports and visit records: "more" → the list → the record. */
    @Test
    public void checkAndVisitCardsOpenListsAndRecords() throws Exception {
        loginAs("13800000001", "123456");
        MainActivity home = home();
        // Both "more" links are shown only once logged-in data has arrived, which makes them the
        // signal that both cards loaded.
        idleMainUntil(() -> home.findViewById(R.id.check_more).isShown() && home.findViewById(R.id.visit_more).isShown());
        assertEquals("胸部X线检查 检验时间：2026-11-18 报告时间：2026-11-19", texts(home, R.id.check_content,
                R.id.veried_date, R.id.report_date));
        assertEquals("张伟 就诊科室：心血管内科 就诊日期：2026-11-20 就诊时间：09:30", texts(home, R.id.visit_name,
                R.id.visit_content, R.id.visit_date_1, R.id.visit_date_2));

        // Each call starts from the home again, which stays reachable in Robolectric while the
        // list and record activities are open.
        Activity check = listThenFirstDetail(home, R.id.check_more, "检查报告", "胸部X线检查 2026-11-18",
                CardDetailType3Activity.class, "checkId", "C2001");
        assertEquals("胸部X线检查 2026-11-18 2026-11-19", texts(check, R.id.value_1, R.id.value_2, R.id.value_3));
        Activity visit = listThenFirstDetail(home, R.id.visit_more, "就诊记录", "心血管内科 2026-11-20",
                CardDetailType4Activity.class, "visitId", "V3001");
        assertEquals("王建国 心血管内科 门诊2楼3诊室 09:30 2026-11-20", texts(visit, R.id.value_1, R.id.value_2,
                R.id.value_3, R.id.value_4, R.id.value_5));
    }

    /** A server refusing a card list, a report or the card choice: the screen shows its message and stays. */
    @Test
    public void cardScreensShowARefusal() throws Exception {
        loginAs("13800000001", "123456");
        // The screens are opened from intents built against the application context, without
        // navigating from the home.
        Context app = MyApplication.getInstance();
        // Each case pairs the action to refuse with the intent of the screen that requests it; the
        // card list needs a cardId and the class name of the response type it parses.
        Object[][] cases = {
                {"Card/getCardInfoListOfUser", new Intent(app, CardListActivity.class).putExtra("cardId", "1")
                        .putExtra("className", CardInfoListResponseType1.class.getName())},
                {"Card/getAmongReportInfoOfCard", new Intent(app, CardDetailType1Activity.class)
                        .putExtra("amongId", "L1001")},
                {"Card/getCheckInfoOfCard", new Intent(app, CardDetailType3Activity.class)
                        .putExtra("checkId", "C2001")},
                {"Card/getVisitInfoOfCard", new Intent(app, CardDetailType4Activity.class)
                        .putExtra("visitId", "V3001")},
                {"Card/getCardList", new Intent(app, CardAddActivity.class)}};
        for (Object[] c : cases) {
            server.refuse((String) c[0]);
            // Cleared so the wait below cannot be satisfied by the toast of an earlier case.
            ShadowToast.reset();
            Activity screen = open((Intent) c[1]);
            idleMainUntil(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
            // On a refusal the screen must stay open rather than finish itself.
            assertFalse(screen.isFinishing());
        }
    }

    /** Pulling the page down reloads the departments and the cards for whoever is now logged in. */
    @Test
    public void pullToRefreshReloads() throws Exception {
        MainActivity home = home();
        idleMainUntil(() -> text(home, R.id.dept_text_1).length() > 0 && text(home, R.id.dept_1).length() > 0);
        // Switches to another user after the home has loaded; only the pull below can bring in
        // that user's data.
        loginAs("13800000003", "111111");
        pullDown(home.findViewById(R.id.scrollview));
        // Both conditions are awaited because departments and cards reload through separate
        // replies.
        idleMainUntil(() -> text(home, R.id.dept_text_1).equals("呼吸内科")
                && text(home, R.id.content).equals("请先绑定就诊卡"));
        assertEquals("骨科", text(home, R.id.dept_text_3));
        // This user saves fewer departments, so the fifth slot stays blank.
        assertEquals("", text(home, R.id.dept_text_5));
        // This user's saved cards are two, in their own order, and the last two slots hold no
        // fragment.
        assertCards(home, MPCardCloseDeptFragment.class, MPCardTestListFragment.class, null, null);
        assertEquals("请先绑定就诊卡", text(home, R.id.content));
    }

    /** Logged out, the add buttons log in first, then open the card screen; its return reloads the home. */
    @Test
    public void addCardButtonsGoThroughLogin() throws Exception {
        MainActivity home = home();
        idleMainUntil(() -> text(home, R.id.dept_1).length() > 0);
        // Logged out, the add button goes to login instead of the card screen.
        home.findViewById(R.id.add_card_btn).performClick();
        Intent login = nextStarted(home, LoginActivity.class);
        // A return while still logged out starts nothing.
        shadowOf(home).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.add_card_btn2).performClick();
        login = nextStarted(home, LoginActivity.class);
        loginAs("13800000003", "111111");
        // The result code is CANCELED in both returns; only whether loginAs ran differs, so the
        // home decides by the login state, not by the code.
        shadowOf(home).receiveResult(login, Activity.RESULT_CANCELED, null);
        Intent add = nextStarted(home, CardAddActivity.class);
        // Returning from the card screen reloads the home as the now logged-in user.
        shadowOf(home).receiveResult(add, Activity.RESULT_CANCELED, null);
        // The third slot empties only once the reload with this user's two-card list has been
        // applied.
        idleMainUntil(() -> ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_card_3) == null);
        assertCards(home, MPCardCloseDeptFragment.class, MPCardTestListFragment.class, null, null);
    }

    /** Removing and adding moves the card between the lists and is saved; the home follows. */
    @Test
    public void cardAddMovesCardsAndHomeFollows() throws Exception {
        loginAs("13800000003", "111111");
        MainActivity home = home();
        idleMainUntil(() -> text(home, R.id.content).length() > 0);
        home.findViewById(R.id.add_card_btn).performClick();
        Intent intent = nextStarted(home, CardAddActivity.class);
        CardAddActivity cards = open(intent);
        // The remove list holds the cards now on the home, the add list the ones that are not.
        ListView in = cards.findViewById(R.id.remove_list);
        ListView out = cards.findViewById(R.id.add_list);
        idleMainUntil(() -> in.getAdapter().getCount() > 0);
        assertEquals("停诊信息 化验单", titles(in));
        assertEquals("检查报告 就诊记录", titles(out));

        // Removing the second shown card (the lab list) appends it to the end of the add list.
        in.getAdapter().getView(1, null, in).findViewById(R.id.state).performClick();
        idleMainUntil(() -> "删除卡片成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("停诊信息", titles(in));
        assertEquals("检查报告 就诊记录 化验单", titles(out));
        // Adding the first card of the add list puts it at the front of the shown list, giving
        // "检查报告 停诊信息".
        out.getAdapter().getView(0, null, out).findViewById(R.id.state).performClick();
        idleMainUntil(() -> "添加卡片成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("检查报告 停诊信息", titles(in));
        assertEquals("就诊记录 化验单", titles(out));
        // Checked on a freshly bound row, so the state reflects the adapter's data rather than an
        // earlier click.
        assertFalse(in.getAdapter().getView(0, null, in).findViewById(R.id.state).isSelected());

        cards.finish();
        // The card screen's own result code is handed back by hand, since Robolectric does not
        // deliver it.
        shadowOf(home).receiveResult(intent, shadowOf(cards).getResultCode(), null);
        // The home follows the saved order; slot 1 turns into the check report card once the
        // reload is applied.
        idleMainUntil(() -> ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_card_1) instanceof MPCheckReportFragment);
        assertCards(home, MPCheckReportFragment.class, MPCardCloseDeptFragment.class, null, null);
    }

    /** Not bound: the lab card sends the user to bind a card; after binding it opens its list. */
    @Test
    public void bindVisitCardThenTheCardOpensItsList() throws Exception {
        // This user has no bound visit card, so the lab card shows the bind prompt instead of a
        // report.
        loginAs("13800000002", "654321");
        MainActivity home = home();
        idleMainUntil(() -> text(home, R.id.content).length() > 0);
        assertEquals("请先绑定就诊卡", text(home, R.id.content));
        // Without a bound card the lab card opens the bind screen instead of its list.
        home.findViewById(R.id.card_main_1).performClick();
        Intent intent = nextStarted(home, VisitCardActivity.class);
        VisitCardActivity bind = open(intent);

        // Each step gives card type, card number, name and the expected toast; fields are checked
        // in that order, a single space counts as no card number, and an unknown number is refused
        // by the server.
        String[][] steps = {{"", "", "", "请输入卡类型"}, {"就诊卡", " ", "", "请输入卡号"},
                {"就诊卡", "20160009", "", "请输入姓名"}, {"就诊卡", "20160009", "李娜", "未找到该就诊卡，请核对卡类型和卡号"},
                {"就诊卡", "20160002", "李娜", "绑定成功"}};
        for (String[] step : steps) {
            type(bind, R.id.visit_type, step[0]);
            type(bind, R.id.visit_card, step[1]);
            type(bind, R.id.visit_name, step[2]);
            bind.findViewById(R.id.submit).performClick();
            // Every step's toast text differs from the previous one, so waiting for it needs no
            // toast reset.
            idleMainUntil(() -> step[3].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertTrue(bind.isFinishing());
        // After a successful bind the stored user model records one bound card.
        assertEquals(1, UserHelper.getInstance().getUserModel().getBingCard().intValue());

        // Handing the bind result back makes the home go on to the list the lab card was opening.
        shadowOf(home).receiveResult(intent, shadowOf(bind).getResultCode(), null);
        CardListActivity list = open(nextStarted(home, CardListActivity.class));
        ListView rows = list.findViewById(R.id.card_list2);
        idleMainUntil(() -> rows.getAdapter().getCount() > 0);
        assertEquals("化验单", text(list, R.id.title));
        assertEquals("尿常规", rowText(rows, 0, R.id.card_name));
    }

    /** The home is recreated (e.g. rotated) while the user binds a card; then the lab card opens its list. */
    @Test
    public void bindWhileHomeIsRecreatedThenTheCardOpensItsList() throws Exception {
        loginAs("13800000002", "654321");
        // The controller is kept so the same home can be recreated while the bind screen is open.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleMainUntil(() -> text(controller.get(), R.id.content).length() > 0);
        controller.get().findViewById(R.id.card_main_1).performClick();
        Intent intent = nextStarted(controller.get(), VisitCardActivity.class);
        VisitCardActivity bind = open(intent);
        // recreate replaces the activity instance; the bind result then goes to the new one, so
        // the pending card choice has to survive recreation.
        MainActivity home = controller.recreate().get();
        type(bind, R.id.visit_type, "就诊卡");
        type(bind, R.id.visit_card, "20160002");
        type(bind, R.id.visit_name, "李娜");
        bind.findViewById(R.id.submit).performClick();
        // Waits both for the bind to finish and for the recreated home to fill its card.
        idleMainUntil(() -> bind.isFinishing() && text(home, R.id.content).length() > 0);

        shadowOf(home).receiveResult(intent, shadowOf(bind).getResultCode(), null);
        Intent list = nextStarted(home, CardListActivity.class);
        // Title and card id are compared together, joined by a space.
        assertEquals("化验单 1", list.getStringExtra("title") + " " + list.getStringExtra("cardId"));
    }

    // ---- helpers ----

    private static MainActivity home() {
        // setup runs the create, start and resume steps so the views exist when the test reads
        // them.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Logged out, the trigger asks for a login; coming back without one opens nothing, with one the
     * screen; logged in, the trigger opens the screen at once.
     */
    private static void opensAfterLogin(MainActivity home, int trigger, Class<? extends Activity> screen)
            throws InterruptedException {
        // Precondition: logged out, or no login intent would be started; the helper ends with the
        // third test account logged in.
        home.findViewById(trigger).performClick();
        Intent login = nextStarted(home, LoginActivity.class);
        shadowOf(home).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());
        loginAs("13800000003", "111111");
        // The same login intent is returned again, now with a user logged in, and this time the
        // screen must open.
        shadowOf(home).receiveResult(login, Activity.RESULT_CANCELED, null);
        nextStarted(home, screen);
        // Logged in, the trigger opens the screen directly with no login in between.
        home.findViewById(trigger).performClick();
        nextStarted(home, screen);
    }

    /** Taps the trigger, checks the list's title and first row, taps that row and opens the record. */
    private static Activity listThenFirstDetail(Activity home, int trigger, String title, String firstRow,
            Class<? extends Activity> detail, String key, String id) throws Exception {
        home.findViewById(trigger).performClick();
        CardListActivity list = open(nextStarted(home, CardListActivity.class));
        ListView rows = list.findViewById(R.id.card_list2);
        idleMainUntil(() -> rows.getAdapter().getCount() > 0);
        assertEquals(title, text(list, R.id.title));
        assertEquals(firstRow, rowText(rows, 0, R.id.card_name) + " " + rowText(rows, 0, R.id.card_date));
        // The row view passed to the click is bound fresh from the adapter; position and id are
        // both 0.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent intent = nextStarted(list, detail);
        assertEquals(id, intent.getStringExtra(key));
        Activity record = open(intent);
        // The record loads asynchronously, so its first value field is awaited before returning.
        idleMainUntil(() -> text(record, R.id.value_1).length() > 0);
        return record;
    }

    /** A finger dragging the page down from its top and letting go. */
    private static void pullDown(View view) {
        // The drag must pass the touch slop to count as a drag rather than a tap, so the first
        // move lands 2 px beyond it.
        int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        // Down at 10, moves to slop+12 and slop+14, then a jump to 2000 and a release there, well
        // past any refresh threshold.
        float[] ys = {10, 12 + slop, 14 + slop, 2000, 2000};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // The first event is DOWN, the last UP, and every one between a MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE;
            // Events are 20 ms apart at a fixed x of 100.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
        }
    }

    /**
     * A null class means the slot must be empty; only the first cards.length slots are checked.
     */
    private static void assertCards(FragmentActivity home, Class<?>... cards) {
        for (int i = 0; i < cards.length; i++) {
            Object card = home.getSupportFragmentManager().findFragmentById(SLOTS[i]);
            assertEquals(cards[i], card == null ? null : card.getClass());
        }
    }

    private static String texts(Object root, int... ids) {
        String[] s = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // The cast picks the text overload for an Activity or a View; any other root type
            // throws ClassCastException.
            s[i] = root instanceof Activity ? text((Activity) root, ids[i]) : text((View) root, ids[i]);
        }
        return String.join(" ", s);
    }

    private static String rowText(ListView list, int position, int id) {
        // Passing null as the convert view makes the adapter inflate and bind a new row.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    private static String titles(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Names are joined by single spaces; an empty list gives an empty string.
            s.append(i == 0 ? "" : " ").append(rowText(list, i, R.id.name));
        }
        return s.toString();
    }
}
