/*
 * Exercises the knowledge section. The service tab's grid opens a per-type article list that
 * pages, reloads and opens articles. An article's favourite and share actions appear in Mine's
 * lists. Pull gestures are replaced by calling the list's registered refresh listener directly,
 * and server behaviour is steered with server.hold and server.refuse.
 */
package com.fenvora.medical.bjzy.patient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvora.medical.bjzy.patient.AppTestCase;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.model.NewsModel;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class KnowledgeTest extends AppTestCase {

    /** Grid item → that type's list, paged by pulling up, reloaded by pulling down; a row opens its article. */
    @Test
    public void gridOpensTypeListThatPagesAndOpensArticles() throws Exception {
        Activity main = mainActivityOnTab(R.id.btn_service);
        GridView grid = (GridView) main.findViewById(R.id.grid_view);
        // The grid has five article types; position 0 carries type 1 in its intent.
        assertEquals(5, grid.getCount());
        grid.performItemClick(null, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("按摩保健", next.getStringExtra("title"));
        assertEquals(Arrays.asList(1), next.getIntegerArrayListExtra("typeList"));

        NewsListActivity list = open(next);
        assertEquals("按摩保健", text(list, R.id.title));
        PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.news_list);
        ListView rows = ptr.getRefreshableView();
        // The first page holds 10 of type 1's 12 articles, newest id first: 12 down to 3.
        idleMainUntil(() -> nids(rows).size() == 10);
        assertEquals(Arrays.asList(12, 11, 10, 9, 8, 7, 6, 5, 4, 3), nids(rows));

        // Pulling up appends the next page, which holds only the remaining ids 2 and 1, giving 12
        // rows.
        refreshListener(ptr).onPullUpToRefresh(ptr);
        idleMainUntil(() -> nids(rows).size() == 12);
        assertEquals(Arrays.asList(2, 1), nids(rows).subList(10, 12));

        // The latch keeps the reload's reply on the server until the scroll below has happened.
        CountDownLatch reload = server.hold("Article/getList");
        refreshListener(ptr).onPullDownToRefresh(ptr);
        rows.scrollListBy(300); // the list scrolls before the reply comes
        reload.countDown();
        // A reload replaces the rows with the first page again, so the count drops from 12 back to
        // 10.
        idleMainUntil(() -> nids(rows).size() == 10);
        assertEquals(12, (int) nids(rows).get(0));
        assertEquals(View.GONE, list.findViewById(R.id.empty_text).getVisibility());

        // List position 2 is adapter row 1, the second article, so id 11 is opened.
        rows.performItemClick(null, 2, 0); // row 0 is the pull header
        Intent article = nextStarted(list, NewsActivity.class);
        assertEquals(11, article.getIntExtra("newsId", 0));
        assertTrue(article.getStringExtra("newsUrl").endsWith("/article/11.html"));
        assertEquals("按揉膝眼、血海、阳陵泉，可以改善膝关节血液循环，减轻关节僵硬。", article.getStringExtra("newsContext"));

        // With the list request refused, a pull-up shows the busy toast and leaves the 10 rows
        // unchanged.
        server.refuse("Article/getList");
        refreshListener(ptr).onPullUpToRefresh(ptr);
        idleMainUntil(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()) && volleyIdle());
        assertEquals(10, nids(rows).size());
    }

    /**
     * 收藏 asks a logged-out reader to log in and resumes after it; the icon and Mine's favourites
     * list (reloaded by the broadcast, empty text when none) follow each toggle; 分享 goes to the
     * share SDK and shows in Mine's shares list.
     */
    @Test
    public void favouriteAndShareReachMinesLists() throws Exception {
        Activity main = mainActivityOnTab(R.id.btn_service);
        ((GridView) main.findViewById(R.id.grid_view)).performItemClick(null, 1, 0);
        NewsListActivity list = openNextStarted(main);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.news_list)).getRefreshableView();
        idleMainUntil(() -> nids(rows).size() == 2);
        // Position 1 skips the header to the first article, which later appears in Mine's lists as
        // id 14.
        rows.performItemClick(null, 1, 0);
        Intent toArticle = shadowOf(list).getNextStartedActivity();
        NewsActivity news = open(toArticle);
        assertEquals(toArticle.getStringExtra("newsUrl"),
                shadowOf((WebView) news.findViewById(R.id.news_view)).getLastLoadedUrl());
        ImageView fav = (ImageView) news.findViewById(R.id.image_fav);
        // The outline icon marks the article as not yet a favourite.
        assertEquals(R.drawable.ys_xxlbxq_sc, shadowOf(fav.getDrawable()).getCreatedFromResId());

        // Logged out, tapping favourite starts the login screen instead of calling the server.
        news.findViewById(R.id.container_favor).performClick();
        Intent login = nextStarted(news, LoginActivity.class);
        // The login is done through saved credentials, and the login screen is never opened.
        loginAs("13800000002", "654321");

        Activity mine = mainActivityOnTab(R.id.btn_mine);
        ListView menu = (ListView) mine.findViewById(R.id.mine_list);
        // Menu row 7 opens the favourites list, which is empty for this user at first.
        menu.performItemClick(null, 7, 0);
        NewsListActivity favs = openNextStarted(mine);
        TextView empty = (TextView) favs.findViewById(R.id.empty_text);
        idleMainUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("暂无我的收藏", empty.getText().toString());
        ListView favRows = ((PullToRefreshListView) favs.findViewById(R.id.news_list)).getRefreshableView();

        // Returning RESULT_OK for the pending login intent resumes the favourite, and the already
        // open favourites list reloads to show it.
        shadowOf(news).receiveResult(login, Activity.RESULT_OK, null);
        idleMainUntil(() -> nids(favRows).equals(Arrays.asList(14)));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ys_xxxq_sc, shadowOf(fav.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, empty.getVisibility());

        // A second tap removes the favourite, restoring the outline icon and the empty text.
        news.findViewById(R.id.container_favor).performClick();
        idleMainUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ys_xxlbxq_sc, shadowOf(fav.getDrawable()).getCreatedFromResId());
        assertTrue(nids(favRows).isEmpty());

        // a share the SDK reports failed (no platform left when it is sent) is not recorded
        NewsActivity failing = open(toArticle);
        ((UMSocialService) ReflectionHelpers.getField(failing, "mController")).registerListener(
                new SocializeListeners.SnsPostListener() {
                    public void onStart() {
                        // Removing both platforms as the share starts leaves none to send to, so
                        // the SDK reports failure.
                        SocializeConfig.getSocializeConfig().removePlatform(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
                    }

                    public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
                    }
                });
        failing.findViewById(R.id.container_share).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        idleMainUntil(AppTestCase::volleyIdle);
        // After Volley idles, the server still lists no share for the failed attempt.
        assertEquals(0, shares());

        news.findViewById(R.id.container_share).performClick();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // A successful share opens no other screen.
        assertEquals(null, shadowOf(news).getNextStartedActivity());
        // the share is recorded on the server in the background: wait until the server lists it
        idleMainUntil(() -> shares() == 1);
        // Menu row 6 opens the shares list, which shows the article shared above.
        menu.performItemClick(null, 6, 0);
        NewsListActivity shares = openNextStarted(mine);
        ListView shareRows = ((PullToRefreshListView) shares.findViewById(R.id.news_list)).getRefreshableView();
        idleMainUntil(() -> nids(shareRows).equals(Arrays.asList(14)));
    }

    /** How many articles the server lists as shared by user 2. */
    private static int shares() {
        return json(http(UserConf.ShareListUrl, "application/json",
                "{\"userid\":2}".getBytes(StandardCharsets.UTF_8))).getAsJsonArray("data").size();
    }

    /** The article ids in the list's adapter, without the pull-to-refresh header and footer rows. */
    private static List<Integer> nids(ListView rows) {
        // The list wraps its adapter for the pull-to-refresh rows, so the wrapped adapter yields
        // articles only.
        ListAdapter articles = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < articles.getCount(); i++) {
            ids.add(((NewsModel) articles.getItem(i)).getNid());
        }
        return ids;
    }

    /** The listener the list registered; the library calls it when the user releases a pull. */
    @SuppressWarnings("unchecked")
    private static PullToRefreshBase.OnRefreshListener2<ListView> refreshListener(PullToRefreshListView ptr)
            throws Exception {
        // The listener is a private library field, read by reflection so pulls can be triggered
        // without touch events.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        return (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(ptr);
    }
}
