/*
 * Robolectric tests for the main activity's 就诊 page: department shortcuts, two news sections, the
 * forum group grid and the pull-to-refresh reload. The helpers read what the page holds straight
 * from adapters: each news item is a map whose "text" entry is its title, and each group item is a
 * map whose "groupId" entry is its id. Tests wait for the counts the test server's data gives (two
 * titles per section, four groups), then stop, refuse or restart the server to see how failures
 * and later pulls change those lists. pull invokes the page's registered refresh listener through
 * reflection instead of simulating a drag, and find walks the view tree breadth first for screens
 * built in code.
 */
package com.fenvora.medical.bjzy.patient.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.fenvora.medical.bjzy.patient.AppTestCase;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.ui.visit.VisitDepartmentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MainpageTest extends AppTestCase {

    /** 就诊 tab: department shortcuts, forum grid, advice and activity news with 更多, functions; a pull reloads. */
    @Test
    public void visitTabShowsItsSectionsAndPullReloads() throws Exception {
        Activity main = mainActivityOnTab(R.id.btn_visit);
        TextView dept1 = (TextView) main.findViewById(R.id.dept_text_1);
        // Every section is waited on together, since asserting as soon as one fills could run
        // before the others have loaded.
        idleMainUntil(() -> dept1.getText().length() > 0 && titles(main, R.id.fragment_advice).size() == 2
                && titles(main, R.id.fragment_activity).size() == 2 && groupIds(main).size() == 4);
        assertEquals("心血管内科", dept1.getText().toString());
        assertEquals(Arrays.asList("名医建议：秋冬季预防流感", "名医建议：糖尿病饮食要点"), titles(main, R.id.fragment_advice));
        assertEquals(Arrays.asList("银耳百合汤润肺止咳", "冬病夏治三伏贴"), titles(main, R.id.fragment_activity));

        // section() searches inside one fragment's view, so the btn_more_news ids that appear in
        // both the advice and the activity sections are told apart.
        section(main, R.id.fragment_advice).findViewById(R.id.btn_more_news).performClick();
        Intent more = nextStarted(main, NewsListActivity.class);
        assertEquals("名医建议", more.getStringExtra("title"));
        // The advice section asks the list screen for type 7 only, while the activity section
        // passes types 1 to 5.
        assertEquals(Arrays.asList(7), more.getIntegerArrayListExtra("typeList"));
        section(main, R.id.fragment_activity).findViewById(R.id.btn_more_news).performClick();
        assertEquals(Arrays.asList(1, 2, 3, 4, 5),
                shadowOf(main).getNextStartedActivity().getIntegerArrayListExtra("typeList"));
        main.findViewById(R.id.visit_view).performClick();
        nextStarted(main, VisitDepartmentActivity.class);

        // opened while the server is unreachable, the news stay empty until a pull after it is back
        server.stop();
        // Leaving for home and coming back makes the visit page load again while the server is
        // stopped.
        main.findViewById(R.id.btn_mainpage).performClick();
        // The switch to home is committed before the switch back, so the visit page is really
        // rebuilt.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_visit).performClick();
        idleMainUntil(() -> groupIds(main).size() == 4 && volleyIdle()); // every request has failed
        assertEquals(0, titles(main, R.id.fragment_advice).size());
        // Bringing the server back does not refill the news by itself here; only the pull that
        // follows does.
        startServer();
        pull(main);
        idleMainUntil(() -> titles(main, R.id.fragment_advice).size() == 2
                && titles(main, R.id.fragment_activity).size() == 2);

        // a failure reply to a pull leaves the news shown
        server.refuse("Article/getList");
        pull(main);
        // Idling until requests settle matters: a count of two also holds before the refused reply
        // arrives, so counting at once would prove nothing.
        idleMainUntil(AppTestCase::volleyIdle);
        assertEquals(2, titles(main, R.id.fragment_advice).size());
    }

    /** Forum: grid (own groups busiest first, public ones fill to four) and 更多 list open chats; sending moves a group ahead. */
    @Test
    public void forumGroupsOpenChatsAndTheBusiestLeads() throws Exception {
        Activity main = mainActivityOnTab(R.id.btn_visit);
        idleMainUntil(() -> groupIds(main).size() == 4);
        List<String> ids = groupIds(main);
        // Positions 2 and 3 hold the public groups that fill the grid up to four, in a fixed
        // order.
        assertEquals(Arrays.asList("1003", "1004"), ids.subList(2, 4));
        String lead = ids.get(0);
        String second = ids.get(1);
        // The order of the user's own groups depends on their message counts, so only the set is
        // checked; lead and second record the actual order for the steps below.
        assertEquals(Arrays.asList("1001", "1002"), Arrays.asList(ids.subList(0, 2).stream().sorted().toArray()));

        main.findViewById(R.id.btn_more_chat).performClick();
        ChatListActivity list = openNextStarted(main);
        ListView rows = (ListView) list.findViewById(R.id.news_list);
        // The 更多 list holds six groups, more than the grid's four.
        idleMainUntil(() -> rows.getCount() == 6);
        assertEquals("论坛", text(list, R.id.title));
        // The list leads with the same group as the grid, so both use the same ordering.
        assertEquals(lead, ((Map<?, ?>) rows.getItemAtPosition(0)).get("groupId"));
        // Clicking position 5, the last row, opens a chat whose userId extra carries the group id.
        rows.performItemClick(null, 5, 0);
        Intent chat = nextStarted(list, ChatActivity.class);
        assertEquals("1006", chat.getStringExtra("userId"));
        assertEquals("心脏健康讲堂", chat.getStringExtra("groupName"));

        ((GridView) main.findViewById(R.id.mainpage_chat_grid)).performItemClick(null, 1, 0);
        // The grid click at index 1 opens the second group.
        chat = shadowOf(main).getNextStartedActivity();
        assertEquals(second, chat.getStringExtra("userId"));
        ChatActivity room = open(chat);
        // Message counts come from the chat library's local conversations for both groups.
        int leadCount = EMChatManager.getInstance().getConversation(lead).getAllMsgCount();
        int before = EMChatManager.getInstance().getConversation(second).getAllMsgCount();
        // The loop sends leadCount - before + 1 messages, so the second group ends with one more
        // than the lead; for example, before 2 and leadCount 5 sends four messages for a total of
        // six.
        for (int i = before; i <= leadCount; i++) {
            // find returns the first EditText and Button in breadth-first order, so the chat
            // screen's first ones must be its input and send button.
            find(room, EditText.class).setText("大家好 " + i);
            find(room, Button.class).performClick();
        }
        ListView messages = find(room, ListView.class);
        assertEquals(leadCount + 1, messages.getCount());
        // Index leadCount is the last message, and in this list the item is the sent text itself.
        assertEquals("大家好 " + leadCount, messages.getItemAtPosition(leadCount));

        // The order is checked straight after the pull, with no idle, so the swap must come from
        // the locally counted messages; the wait afterwards lets the grid's reload finish.
        pull(main);
        assertEquals(Arrays.asList(second, lead), groupIds(main).subList(0, 2));
        idleMainUntil(() -> groupIds(main).size() == 4);
    }

    /**
     * This throws a NullPointerException if no fragment occupies the container yet.
     */
    private static View section(Activity main, int container) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(container).getView();
    }

    /**
     * Adapter items are read instead of child views, so items scrolled out of sight are counted
     * too.
     */
    private static List<String> titles(Activity main, int container) {
        ListView list = (ListView) section(main, container).findViewById(R.id.mainpage_news_list);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add((String) ((Map<?, ?>) list.getItemAtPosition(i)).get("text"));
        }
        return titles;
    }

    /**
     * As with titles, the grid's adapter items are read, so the ids come back in display order.
     */
    private static List<String> groupIds(Activity main) {
        GridView grid = (GridView) main.findViewById(R.id.mainpage_chat_grid);
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < grid.getCount(); i++) {
            ids.add((String) ((Map<?, ?>) grid.getItemAtPosition(i)).get("groupId"));
        }
        return ids;
    }

    /** Calls the listener the page registered, as the library does when the user releases a pull. */
    @SuppressWarnings("unchecked")
    private static void pull(Activity main) throws Exception {
        PullToRefreshScrollView view = (PullToRefreshScrollView) main.findViewById(R.id.scrollview);
        // The listener sits in a private field of the library's base class, so reflection is the
        // only way in, and a renamed field would break this helper.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        field.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener<ScrollView>) field.get(view)).onRefresh(view);
    }

    /** The first view of that class in the activity (the chat screen builds its views in code). */
    private static <T extends View> T find(Activity activity, Class<T> type) {
        // The list is used as a FIFO queue, so shallower views are found before deeper ones.
        List<View> queue = new ArrayList<View>();
        queue.add(activity.getWindow().getDecorView());
        while (!queue.isEmpty()) {
            View view = queue.remove(0);
            if (type.isInstance(view)) {
                return type.cast(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    queue.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        // Callers dereference the result directly, so a missing view shows up as a
        // NullPointerException.
        return null;
    }
}
