/*
 * Robolectric tests of the appointment screens: each test first books a slot with book, logs in as
 * the account that owns the seeded visits, then reaches the visit list from the mine tab or the
 * doctor list from the home and reads rows and details. Details are opened from the intents the
 * list queued, and the openedDetail field carries the last one so its result can be handed back to
 * the list with receiveResult, which is what makes the list reload.
 */
package com.fenvora.medical.bjzy.patient.ui.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.fenvora.medical.bjzy.patient.AppTestCase;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.ui.MainActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class VisitAppointmentsTest extends AppTestCase {

    /**
     * Tomorrow in yyyy-MM-dd form, the same form the screens show inside their date texts.
     */
    private static final String TOMORROW = LocalDate.now().plusDays(1).toString();

    /** Mine's row 1 lists a new appointment; its detail shows it and cancels it; the list follows. */
    @Test
    public void listDetailAndCancel() throws Exception {
        book(TOMORROW, 3002, "3"); // 郑丽 (产科), evening
        loginAs("13800000001", "123456");
        MainActivity main = mainActivityOnTab(R.id.btn_mine);
        ListView mine = main.findViewById(R.id.mine_list);
        // Row 1 of the mine list opens my visits.
        mine.performItemClick(mine.getChildAt(1), 1, 1);
        VisitMyVisitListActivity list = openNextStarted(main);
        ListView rows = list.findViewById(R.id.list);
        // Two rows: the appointment booked above and an older seeded visit.
        idleMainUntil(() -> rows.getChildCount() == 2);
        assertEquals("已预约，待确认", text(rows.getChildAt(0), R.id.visit_type));
        assertEquals("就诊时间：" + TOMORROW + " 晚上", text(rows.getChildAt(0), R.id.visit_time));
        assertEquals("已就诊", text(rows.getChildAt(1), R.id.visit_type)); // the seed's, older

        Activity detail = openRow(list, rows);
        assertEquals("主治医师", text(detail, R.id.person_title));
        assertEquals("产科", text(detail, R.id.person_description));
        assertEquals("就诊时间：" + TOMORROW + " 晚上", text(detail, R.id.info1));
        assertEquals("门诊地点：门诊楼4层B区", text(detail, R.id.info2));
        assertEquals("挂号费用：20元", text(detail, R.id.info4));
        assertEquals("张伟", text(detail, R.id.p_name));
        assertEquals("手机号：138****0001", text(detail, R.id.p_phone));
        assertEquals("证件号：110***********1234", text(detail, R.id.p_idcard));
        assertTrue(detail.findViewById(R.id.submit_button).isEnabled());

        detail.findViewById(R.id.submit_button).performClick();
        // Canceling asks for a confirmation; the positive button sends the cancel request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainUntil(detail::isFinishing);
        assertEquals("取消预约单成功", ShadowToast.getTextOfLatestToast());
        // Returning the finished detail's intent makes the list reload and show the new status.
        shadowOf(list).receiveResult(openedDetail, Activity.RESULT_CANCELED, null);
        idleMainUntil(() -> "已取消".equals(text(rows.getChildAt(0), R.id.visit_type)));

        Activity again = openRow(list, rows);
        assertEquals("订单状态：已取消", text(again, R.id.info0));
        // A canceled appointment cannot be canceled again.
        assertFalse(again.findViewById(R.id.submit_button).isEnabled());

        // With the detail request refused, the detail still opens and shows the server's message.
        server.refuse("Visit/getVisitAppointInfo");
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        open(shadowOf(list).getNextStartedActivityForResult().intent);
        idleMainUntil(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Home's "my doctors" lists the doctors the logged-in user booked, by name, with the latest booking. */
    @Test
    public void myDoctorsAreTheLoggedInUsers() throws Exception {
        book(TOMORROW, 4001, "1"); // 黄晓 (小儿内科), morning; the seed holds 陈静 for 张伟
        loginAs("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.doctor_view).performClick();
        VisitMyDoctorActivity doctors = openNextStarted(main);
        ListView rows = doctors.findViewById(R.id.doc_list);
        // Two doctors: the one from the seed and the one booked above, the seeded one listed
        // first.
        idleMainUntil(() -> rows.getChildCount() == 2);
        assertEquals("陈静", text(rows.getChildAt(0), R.id.person_name));
        assertEquals("预约诊室：消化内科\n预约时间：2026-11-10上午", text(rows.getChildAt(0), R.id.person_description));
        assertEquals("黄晓", text(rows.getChildAt(1), R.id.person_name));
        assertEquals("预约诊室：小儿内科\n预约时间：" + TOMORROW + "上午", text(rows.getChildAt(1), R.id.person_description));
    }

    /**
     * Set by openRow to the intent of the detail last opened, so the test can hand its result
     * back.
     */
    private Intent openedDetail;

    private Activity openRow(Activity list, ListView rows) throws Exception {
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        openedDetail = shadowOf(list).getNextStartedActivityForResult().intent;
        VisitDetailActivity detail = open(openedDetail);
        // The booked doctor's name appearing is the sign that the detail's reply has been applied.
        idleMainUntil(() -> "郑丽".equals(text(detail, R.id.person_name)));
        return detail;
    }
}
