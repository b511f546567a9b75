/*
 * Robolectric tests that walk the booking flow end to end: the department list, the day strip and
 * doctors of a day, a doctor's two-week schedule on a swipe view, the login, choosing a visiting
 * patient, then submit, success and a second submit refused as full. Further tests manage visiting
 * patients from the mine tab and check that empty or refused lists leave the screens standing.
 * Touches are synthesized as MotionEvents with tap and swipeLeft and then the main looper is idled
 * so posted work runs; row reads layout first and binds a fresh row when the position is off
 * screen. lastEdit links openRow to reload, which hands the edit page's result back to the list.
 */
package com.fenvora.medical.bjzy.patient.ui.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvora.medical.bjzy.patient.AppTestCase;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.model.VisitDoctorModel;
import com.fenvora.medical.bjzy.patient.model.VisitPatientModel;
import com.fenvora.medical.bjzy.patient.ui.LoginActivity;
import com.fenvora.medical.bjzy.patient.ui.MainActivity;
import com.fenvora.medical.bjzy.patient.util.swipview.SwipeView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class VisitBookingTest extends AppTestCase {

    /**
     * Departments → doctors of a day → doctor's schedule (second week) → login → patient → submit →
     * success, detail and home; the same slot again is full (刘芳 takes one patient a morning).
     */
    @Test
    public void booksADoctorFromTheDepartmentListToTheSuccessView() throws Exception {
        VisitDepartmentActivity depts = Robolectric.buildActivity(VisitDepartmentActivity.class).setup().get();
        ListView left = depts.findViewById(R.id.leftList);
        ListView right = depts.findViewById(R.id.rightList);
        // The left list holds four department groups; the right list shows the departments of the
        // selected group.
        idleMainUntil(() -> left.getCount() == 4);
        assertEquals("心血管内科", text(row(right, 0), R.id.dept_text));
        assertEquals(3, right.getCount());
        // Selecting the second group swaps the right list to its two departments.
        left.performItemClick(row(left, 1), 1, 1);
        assertEquals("普外科", text(row(right, 0), R.id.dept_text));
        assertEquals(2, right.getCount());
        // The selected group's text takes the theme color; the others keep a different one.
        int highlight = depts.getResources().getColor(R.color.theme_sys_new);
        assertEquals(highlight, ((TextView) row(left, 1).findViewById(R.id.dept_text)).getCurrentTextColor());
        assertFalse(highlight == ((TextView) row(left, 0).findViewById(R.id.dept_text)).getCurrentTextColor());
        // Back to the first group so the department opened below is its first row.
        left.performItemClick(row(left, 0), 0, 0);
        right.performItemClick(row(right, 0), 0, 0);
        Intent toDoctors = shadowOf(depts).getNextStartedActivity();
        assertEquals("心血管内科", toDoctors.getStringExtra("title"));
        assertEquals("11", toDoctors.getStringExtra("departmentId"));

        // 14 days from today + 3, a seventh of the width each; on a Sunday 王建国 (Mon/Wed/Fri) is full
        VisitDepartmentDetailActivity dayPage = open(toDoctors);
        assertEquals("心血管内科", text(dayPage, R.id.title));
        AdapterView<?> strip = dayPage.findViewById(R.id.date_list);
        ListView doctors = dayPage.findViewById(R.id.doc_list);
        // Waits for both the doctors and the progress dialog to go, since the strip and doctor
        // list come from separate replies.
        idleMainUntil(() -> doctors.getCount() == 2 && !dayPage.getProgressDialog().isShowing());
        // The strip offers 14 days starting three days from today.
        assertEquals(14, strip.getAdapter().getCount());
        assertEquals(day(3, "MM-dd"), text(row(strip, 0), R.id.btm_text));
        View cell = row(strip, 0).findViewById(R.id.date_cell);
        // Each cell is a seventh of the screen width, so one week fills the screen.
        assertEquals(dayPage.getResources().getDisplayMetrics().widthPixels / 7, cell.getWidth());
        Calendar first = Calendar.getInstance();
        first.add(Calendar.DATE, 3);
        // Index of the first Sunday in the strip; for example, if the first day is a Wednesday
        // (DAY_OF_WEEK 4), (1 - 4 + 7) % 7 = 4, so Sunday is cell 4.
        int sunday = (Calendar.SUNDAY - first.get(Calendar.DAY_OF_WEEK) + 7) % 7;
        assertEquals("周日", text(row(strip, sunday), R.id.top_text));
        // The strip reacts to touches, so the tap goes to the center of that cell, computed from
        // its index times the cell width.
        tap(strip, cell.getWidth() * sunday + cell.getWidth() / 2, cell.getHeight() / 2);
        assertTrue(row(strip, sunday).findViewById(R.id.date_cell).isSelected());
        idleMainUntil(() -> !dayPage.getProgressDialog().isShowing());
        assertEquals("已约满", text(doctorRow(doctors, "王建国"), R.id.visit_flag));
        assertEquals("可预约", text(doctorRow(doctors, "刘芳"), R.id.visit_flag));
        // A full doctor's row opens nothing.
        doctorRow(doctors, "王建国").performClick();
        assertNull(shadowOf(dayPage).getNextStartedActivity());
        doctorRow(doctors, "刘芳").performClick();
        Intent toDoctor = shadowOf(dayPage).getNextStartedActivity();
        assertEquals("1002", toDoctor.getStringExtra("doctorId"));

        // profile, intro folded at 50 characters, fee, two weeks of mornings
        VisitDoctorDetailActivity doctor = open(toDoctor);
        idleMainUntil(() -> text(doctor, R.id.person_name).equals("刘芳"));
        assertEquals("主治医师", text(doctor, R.id.person_title));
        assertEquals("心血管内科", text(doctor, R.id.person_description));
        assertEquals("擅长：心律失常、高脂血症", text(doctor, R.id.goodat));
        assertEquals("普通号：", text(doctor, R.id.cost_name));
        assertEquals("20元", text(doctor, R.id.cost_fee));
        String intro = "经历：毕业于北京医科大学，从事心内科临床工作十年，熟练掌握心血管常见病、多发病的诊断和治疗，尤其擅长心律失常的药物治疗与长期随访管理。";
        // The intro is cut to its first 50 characters plus "..." until folded open.
        assertEquals(intro.substring(0, 50) + "...", text(doctor, R.id.description));
        View fold = doctor.findViewById(R.id.fold_button);
        fold.performClick();
        assertEquals(intro, text(doctor, R.id.description));
        assertTrue(fold.isSelected());
        fold.performClick();
        assertEquals(intro.substring(0, 50) + "...", text(doctor, R.id.description));
        assertEquals(day(3, "MM月dd日") + "-" + day(9, "MM月dd日"), text(doctor, R.id.time_date));

        SwipeView swipe = doctor.findViewById(R.id.swipe_view);
        swipeLeft(swipe);
        // One full page scrolled: scrollX equals the swipe view's width.
        assertEquals(swipe.getWidth(), swipe.getScrollX());
        assertEquals(day(10, "MM月dd日") + "-" + day(16, "MM月dd日"), text(doctor, R.id.time_date));
        // The page control keeps its page only in a field, so it is read by reflection.
        assertEquals(1, (int) ReflectionHelpers.getField(doctor.findViewById(R.id.page_control), "currentPage"));
        // Child 1 of the swipe view is the second week's page, and its first child is the schedule
        // grid.
        GridView week2 = (GridView) ((ViewGroup) swipe.getChildAt(1)).getChildAt(0);
        // Indices 1, 9 and 17 step by 8: the first day's column in the header, morning and
        // afternoon rows; the header's last line is that day's date.
        assertTrue(text(week2.getChildAt(1), R.id.text_view).endsWith("\n" + day(10, "MM-dd")));
        assertEquals("点击\n预约", text(week2.getChildAt(9), R.id.text_view));
        assertEquals("", text(week2.getChildAt(17), R.id.text_view));
        View afternoon = week2.getChildAt(17);
        // The grid's left is added to the cell's left so the tap lands on the cell in the swipe
        // view's coordinates.
        tap(swipe, week2.getLeft() + afternoon.getLeft() + afternoon.getWidth() / 2, afternoon.getTop() + afternoon.getHeight() / 2);
        assertNull(shadowOf(doctor).getNextStartedActivity()); // she works no afternoons
        View morning = week2.getChildAt(9);
        tap(swipe, week2.getLeft() + morning.getLeft() + morning.getWidth() / 2, morning.getTop() + morning.getHeight() / 2);
        // Booking a slot needs a login first.
        Intent toLogin = nextStarted(doctor, LoginActivity.class);
        loginAs("13800000001", "123456");
        // Here the login returns RESULT_OK and the doctor screen goes on to the patient choice.
        shadowOf(doctor).receiveResult(toLogin, Activity.RESULT_OK, null);
        Intent toPatients = shadowOf(doctor).getNextStartedActivity();
        assertEquals("PatientListTypeChoose", toPatients.getStringExtra("pageType"));
        VisitDoctorModel chosen = (VisitDoctorModel) toPatients.getSerializableExtra("doctorModel");
        assertEquals(day(10, "yyyy-MM-dd"), chosen.getAppointTime());
        // Period "1" is the morning slot that was tapped.
        assertEquals("1", chosen.getPeriodTime());

        VisitPatientListActivity choose = open(toPatients);
        ListView patients = choose.findViewById(R.id.list);
        // The logged-in user has two visiting patients.
        idleMainUntil(() -> patients.getCount() == 2);
        assertEquals(View.VISIBLE, choose.findViewById(R.id.done_button).getVisibility());
        patients.performItemClick(row(patients, 1), 1, 1);
        // Selection is single: picking the second patient leaves the first unselected.
        assertTrue(row(patients, 1).findViewById(R.id.check_btn).isSelected());
        assertFalse(row(patients, 0).findViewById(R.id.check_btn).isSelected());
        choose.findViewById(R.id.done_button).performClick();
        Intent toSubmit = shadowOf(choose).getNextStartedActivity();

        VisitSubmitActivity submit = open(toSubmit);
        assertEquals("刘芳", text(submit, R.id.person_name));
        assertEquals("就诊时间：" + day(10, "yyyy-MM-dd") + " 上午", text(submit, R.id.visit_time));
        assertEquals("挂号费用：20元", text(submit, R.id.visit_cost));
        assertEquals("张小明", text(submit, R.id.p_name));
        assertEquals("手机号：138****0011", text(submit, R.id.p_phone));
        assertEquals("证件号：110***********1236", text(submit, R.id.p_idcard));
        submit.findViewById(R.id.submit_button).performClick();
        // On success the success view replaces the submit form.
        idleMainUntil(() -> submit.findViewById(R.id.success_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, submit.findViewById(R.id.submit_view).getVisibility());
        clickText(submit.findViewById(R.id.success_view), "查看详情");
        Intent toDetail = nextStarted(submit, VisitDetailActivity.class);
        assertEquals("2", toDetail.getStringExtra("visitId"));
        assertTrue(toDetail.getStringExtra("appointId") != null);
        clickText(submit.findViewById(R.id.success_view), "返回首页");
        Intent toHome = nextStarted(submit, MainActivity.class);
        // The home is started with exactly FLAG_ACTIVITY_CLEAR_TOP and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, toHome.getFlags());

        // The same intent submits the same slot again; the doctor takes one patient a morning, so
        // the server refuses it.
        VisitSubmitActivity again = open(toSubmit);
        again.findViewById(R.id.submit_button).performClick();
        idleMainUntil(() -> !again.getProgressDialog().isShowing());
        assertEquals("该时段已约满，请选择其他时段", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, again.findViewById(R.id.success_view).getVisibility());
    }

    /** Mine → visiting patients as 李娜 (none): add page first, empty fields refused, add, edit, delete. */
    @Test
    public void managesVisitingPatientsFromMine() throws Exception {
        loginAs("13800000002", "654321");
        MainActivity main = mainActivityOnTab(R.id.btn_mine);
        ListView mine = main.findViewById(R.id.mine_list);
        // Row 4 of the mine list opens the visiting patient list.
        mine.performItemClick(row(mine, 4), 4, 4);
        VisitPatientListActivity list = openNextStarted(main);
        assertEquals("就诊人管理", text(list, R.id.title));
        // In management mode, not choosing, there is no done button.
        assertEquals(View.GONE, list.findViewById(R.id.done_button).getVisibility());
        ListView patients = list.findViewById(R.id.list);
        // With no patients the list opens the add page by itself.
        idleMainUntil(() -> !list.getProgressDialog().isShowing());
        Intent toAdd = shadowOf(list).getNextStartedActivity();
        assertEquals("添加就诊人", toAdd.getStringExtra("title"));

        VisitPatientDetailActivity add = open(toAdd);
        assertEquals(View.GONE, add.findViewById(R.id.delete_button).getVisibility());
        String[] refusals = {"请输入姓名", "请输入手机号", "请输入身份证号"};
        int[] fields = {R.id.visit_name, R.id.visit_phone, R.id.visit_idcard};
        String[] values = {"李娜", "13800000002", "110108199602021228"};
        // Each done click is refused for the first empty field, in the order name, phone, ID card;
        // filling that field reveals the next refusal.
        for (int i = 0; i < 3; i++) {
            add.findViewById(R.id.done_button).performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            type(add, fields[i], values[i]);
        }
        add.findViewById(R.id.done_button).performClick();
        idleMainUntil(add::isFinishing);
        assertEquals("添加就诊人成功", ShadowToast.getTextOfLatestToast());
        // Handing the add page's result back reloads the list.
        shadowOf(list).receiveResult(toAdd, Activity.RESULT_CANCELED, null);
        idleMainUntil(() -> patients.getCount() == 1);
        assertEquals("李娜", text(row(patients, 0), R.id.p_name));

        VisitPatientDetailActivity edit = openRow(list, patients);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.delete_button).getVisibility());
        edit.findViewById(R.id.done_button).performClick();
        assertTrue(edit.isFinishing()); // unchanged: closed at once, no request
        edit = openRow(list, patients);
        type(edit, R.id.visit_phone, "13900000002");
        edit.findViewById(R.id.done_button).performClick();
        idleMainUntil(edit::isFinishing);
        assertEquals("编辑就诊人成功", ShadowToast.getTextOfLatestToast());
        // The edited phone appears masked only after the list has reloaded.
        reload(list);
        idleMainUntil(() -> text(row(patients, 0), R.id.p_phone).equals("手机号：139****0002"));

        VisitPatientDetailActivity delete = openRow(list, patients);
        delete.findViewById(R.id.delete_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainUntil(delete::isFinishing);
        assertEquals("删除就诊人成功", ShadowToast.getTextOfLatestToast());
        reload(list);
        idleMainUntil(() -> patients.getCount() == 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_text).getVisibility());
        assertNull(shadowOf(list).getNextStartedActivity()); // the add page opens only the first time
        // The next reload is refused; the list reports the message instead of failing.
        server.refuse("Visit/getVisitList");
        reload(list);
        idleMainUntil(() -> !list.getProgressDialog().isShowing());
        assertEquals("服务器繁忙", ShadowToast.getTextOfLatestToast());
    }

    /** Choosing from no patients (add page left) stays put; a refused department list shows why. */
    @Test
    public void emptyOrRefusedListsDoNotCrash() throws Exception {
        loginAs("13800000002", "654321"); // 李娜 has no patients
        // Built directly in choose mode with an empty doctor model, as the doctor screen would
        // pass one.
        VisitPatientListActivity choose = Robolectric.buildActivity(VisitPatientListActivity.class, new Intent()
                .putExtra("pageType", "PatientListTypeChoose").putExtra("doctorModel", new VisitDoctorModel())).setup().get();
        idleMainUntil(() -> shadowOf(choose).peekNextStartedActivity() != null); // the add page, left unsaved
        shadowOf(choose).receiveResult(shadowOf(choose).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idleMainUntil(() -> !choose.getProgressDialog().isShowing());
        // With no patient selected, done starts nothing.
        choose.findViewById(R.id.done_button).performClick();
        assertNull(shadowOf(choose).getNextStartedActivity());

        server.refuse("Department/getDepartList");
        VisitDepartmentActivity depts = Robolectric.buildActivity(VisitDepartmentActivity.class).setup().get();
        idleMainUntil(() -> !depts.getProgressDialog().isShowing());
        assertEquals("服务器繁忙", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Set by openRow to the last edit intent, which reload hands back to the list.
     */
    private Intent lastEdit;

    private VisitPatientDetailActivity openRow(VisitPatientListActivity list, ListView patients) throws Exception {
        patients.performItemClick(row(patients, 0), 0, 0);
        Intent toEdit = shadowOf(list).getNextStartedActivity();
        VisitPatientDetailActivity edit = open(toEdit);
        VisitPatientModel model = (VisitPatientModel) toEdit.getSerializableExtra("patientModel");
        // The edit form is prefilled from the patient model passed in the intent.
        assertEquals(model.getPhone(), text(edit, R.id.visit_phone));
        lastEdit = toEdit;
        return edit;
    }

    /** The edit page finished: the list gets its result, as Android hands it back. */
    private void reload(VisitPatientListActivity list) {
        shadowOf(list).receiveResult(lastEdit, Activity.RESULT_CANCELED, null);
    }

    /** The row at position, laid out in the list (or bound afresh when not on screen). */
    private static View row(AdapterView<?> list, int position) {
        // Running pending main-thread work first makes sure the list has laid out its rows.
        shadowOf(Looper.getMainLooper()).idle();
        // Children are indexed from the first visible position, so the position is shifted by it.
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        return child != null ? child : list.getAdapter().getView(position, null, list);
    }

    private static View doctorRow(ListView doctors, String name) {
        for (int i = 0; i < doctors.getCount(); i++) {
            if (text(row(doctors, i), R.id.person_name).equals(name)) {
                // Returns the row's clickable cell view rather than the whole row.
                return row(doctors, i).findViewById(R.id.cell_view);
            }
        }
        throw new AssertionError("no doctor " + name);
    }

    private static String day(int offset, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        // Formats today plus offset days with the given pattern, matching the dates the screens
        // show.
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, x, y);
        touch(view, t + 50, MotionEvent.ACTION_UP, x, y);
        // Idles 200 ms of clock so work posted by the touch, such as a delayed click, runs before
        // the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Starts 10 px in from the right edge and moves a fifth of the width per step; for a width
        // of 500: 490, 390, 290, 190, 90, release at 90.
        touch(view, t, MotionEvent.ACTION_DOWN, view.getWidth() - 10, y);
        for (int i = 1; i <= 4; i++) {
            touch(view, t + 40 * i, MotionEvent.ACTION_MOVE, view.getWidth() - 10 - i * view.getWidth() / 5f, y);
        }
        touch(view, t + 200, MotionEvent.ACTION_UP, view.getWidth() / 5f - 10, y);
        // Idles 300 ms so the page scroll settles before scrollX is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void touch(View view, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled once the view has dispatched it.
        event.recycle();
    }
}
