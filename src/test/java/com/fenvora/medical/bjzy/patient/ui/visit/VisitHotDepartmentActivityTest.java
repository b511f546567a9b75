/*
 * Drives the common-departments screen from home through two visits and checks the saved result on
 * both screens. The first visit enters and leaves edit mode with no change. The second drags,
 * deletes and adds departments up to the limit, then leaves. Home must then show the new order,
 * and exactly one save broadcast must have gone out. The touch and names helpers feed synthetic
 * touches to the grid and read back its order.
 */
package com.fenvora.medical.bjzy.patient.ui.visit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.fenvora.medical.bjzy.patient.AppTestCase;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.ui.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class VisitHotDepartmentActivityTest extends AppTestCase {

    /**
     * Home's edit button opens the common departments; leaving unchanged saves nothing; in edit mode
     * a drag reorders, × removes, the other grid adds up to six; leaving saves and home follows.
     */
    @Test
    public void editCommonDepartmentsAndHomeFollows() throws Exception {
        loginAs("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for home to load its shortcuts, so the later change of the first shortcut can be
        // seen.
        idleMainUntil(() -> "心血管内科".equals(text(main, R.id.dept_text_1)));

        VisitHotDepartmentActivity hot = openCommonDepartments(main);
        hot.findViewById(R.id.edit_btn).performClick();
        // Nothing changed here, so this visit must send no broadcast, which the count at the end
        // checks.
        hot.onBackPressed();

        hot = openCommonDepartments(main);
        hot.findViewById(R.id.edit_btn).performClick();
        GridView grid = hot.findViewById(R.id.hot_depart);
        touch(grid, MotionEvent.ACTION_DOWN, 0);
        // Idling 600 ms between down and move lets the grid's delayed press handling run before
        // the finger moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(grid, MotionEvent.ACTION_MOVE, 2);
        shadowOf(Looper.getMainLooper()).idle();
        touch(grid, MotionEvent.ACTION_UP, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The item at index 0 is dropped at index 2, and the two after it shift up one place.
        assertEquals("消化内科|普外科|心血管内科|小儿内科", names(grid));

        grid.getChildAt(3).findViewById(R.id.item_del).performClick();
        GridView others = hot.findViewById(R.id.add_dept_grid);
        // After the delete three remain. Three adds reach six and the fourth is refused with the
        // toast. Each click takes the other grid's first child, and idling first lets that grid
        // refresh.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            others.getChildAt(0).findViewById(R.id.item_text).performClick();
        }
        assertEquals("请先删除部分科室再添加", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("消化内科|普外科|心血管内科|内科|呼吸内科|外科", names(grid));
        // The deleted department returns at the end of the other grid.
        assertEquals("小儿内科", text(others.getChildAt(others.getChildCount() - 1), R.id.item_text));

        hot.onBackPressed();
        idleMainUntil(() -> "消化内科".equals(text(main, R.id.dept_text_1)));
        assertEquals("修改常用科室成功", ShadowToast.getTextOfLatestToast());
        assertEquals("消化内科|普外科|心血管内科|内科|呼吸内科|外科", shortcutsRowByRow(main));
        // Only the changed visit saved and told home.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> VisitHotDepartmentActivity.HotDeptBroadCastFlag.equals(i.getAction())).count());
    }

    private static VisitHotDepartmentActivity openCommonDepartments(MainActivity main) throws Exception {
        main.findViewById(R.id.add_button).performClick();
        VisitHotDepartmentActivity hot = openNextStarted(main);
        GridView grid = hot.findViewById(R.id.hot_depart);
        // The grid fills asynchronously, so four children means the saved departments are shown.
        idleMainUntil(() -> grid.getChildCount() == 4);
        return hot;
    }

    /** A touch at the centre of the grid's child at that index, through the grid's own handling. */
    private static void touch(GridView grid, int action, int index) {
        View over = grid.getChildAt(index);
        long now = SystemClock.uptimeMillis();
        // A child's left and top are relative to the grid, so the point is in the coordinates the
        // grid's dispatch expects.
        MotionEvent event = MotionEvent.obtain(now, now, action,
                over.getLeft() + over.getWidth() / 2f, over.getTop() + over.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String names(GridView grid) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The separator is skipped before the first child, so four items read as "a|b|c|d".
            names.append(i == 0 ? "" : "|").append(text(grid.getChildAt(i), R.id.item_text));
        }
        return names.toString();
    }
}
