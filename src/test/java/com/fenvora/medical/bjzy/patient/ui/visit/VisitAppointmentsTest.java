package com.fenvora.medical.bjzy.patient.ui.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvora.medical.bjzy.patient.AppTestCase;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.ui.MainActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class VisitAppointmentsTest extends AppTestCase {

    private static final String TOMORROW = LocalDate.now().plusDays(1).toString();

    /** Mine's row 1 lists a new appointment; its detail shows it and cancels it; the list follows. */
    @Test
    public void listDetailAndCancel() throws Exception {
        book(3002, "3"); // 郑丽 (产科), evening
        loginAs("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView mine = main.findViewById(R.id.mine_list);
        mine.performItemClick(mine.getChildAt(1), 1, 1);
        Activity list = Robolectric.buildActivity(VisitMyVisitListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.list);
        idleMainUntil(() -> rows.getChildCount() == 2);
        assertEquals("已预约，待确认", text(rows.getChildAt(0), R.id.visit_type));
        assertEquals("就诊时间：" + TOMORROW + " 晚上", text(rows.getChildAt(0), R.id.visit_time));
        assertEquals("已就诊", text(rows.getChildAt(1), R.id.visit_type)); // the seed's, older

        Activity detail = openRow(list, rows);
        View d = detail.getWindow().getDecorView();
        assertEquals("主治医师", text(d, R.id.person_title));
        assertEquals("产科", text(d, R.id.person_description));
        assertEquals("就诊时间：" + TOMORROW + " 晚上", text(d, R.id.info1));
        assertEquals("门诊地点：门诊楼4层B区", text(d, R.id.info2));
        assertEquals("挂号费用：20元", text(d, R.id.info4));
        assertEquals("张伟", text(d, R.id.p_name));
        assertEquals("手机号：138****0001", text(d, R.id.p_phone));
        assertEquals("证件号：110***********1234", text(d, R.id.p_idcard));
        assertTrue(detail.findViewById(R.id.submit_button).isEnabled());

        detail.findViewById(R.id.submit_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainUntil(detail::isFinishing);
        assertEquals("取消预约单成功", ShadowToast.getTextOfLatestToast());
        shadowOf(list).receiveResult(openedDetail, Activity.RESULT_CANCELED, null);
        idleMainUntil(() -> "已取消".equals(text(rows.getChildAt(0), R.id.visit_type)));

        Activity again = openRow(list, rows);
        assertEquals("订单状态：已取消", text(again.findViewById(android.R.id.content), R.id.info0));
        assertFalse(again.findViewById(R.id.submit_button).isEnabled());
    }

    /** Home's "my doctors" lists the doctors the logged-in user booked, by name, with the latest booking. */
    @Test
    public void myDoctorsAreTheLoggedInUsers() throws Exception {
        book(4001, "1"); // 黄晓 (小儿内科), morning; the seed holds 陈静 for 张伟
        loginAs("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.doctor_view).performClick();
        Activity doctors = Robolectric.buildActivity(VisitMyDoctorActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = doctors.findViewById(R.id.doc_list);
        idleMainUntil(() -> rows.getChildCount() == 2);
        assertEquals("陈静", text(rows.getChildAt(0), R.id.person_name));
        assertEquals("预约诊室：消化内科\n预约时间：2026-11-10上午", text(rows.getChildAt(0), R.id.person_description));
        assertEquals("黄晓", text(rows.getChildAt(1), R.id.person_name));
        assertEquals("预约诊室：小儿内科\n预约时间：" + TOMORROW + "上午", text(rows.getChildAt(1), R.id.person_description));
    }

    private Intent openedDetail;

    private Activity openRow(Activity list, ListView rows) throws InterruptedException {
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        openedDetail = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity detail = Robolectric.buildActivity(VisitDetailActivity.class, openedDetail).setup().get();
        idleMainUntil(() -> "郑丽".equals(text(detail.findViewById(android.R.id.content), R.id.person_name)));
        return detail;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Books tomorrow for 张伟 (patient 1) through the server's own API, as another device would. */
    private static void book(int doctorId, String period) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(UserConf.VisitRegAppointStateUrl).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        String body = "{\"userid\":1,\"visitId\":\"1\",\"doctorId\":\"" + doctorId + "\",\"appointTime\":\""
                + TOMORROW + "\",\"periodTime\":\"" + period + "\"}";
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(reply, reply.contains("\"status\":0"));
    }
}
