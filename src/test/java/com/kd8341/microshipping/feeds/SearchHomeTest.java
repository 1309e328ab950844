/*
 * Exercises the search screen, with its user and topic tabs, and the home tab with its category
 * drawer, against the local API server started for each test, reusing FeedsTest's helpers. Users
 * are paged, then filtered through a popup; topic answers are opened for free or after a payment
 * whose outcome is set by PaymentActivity.answerForTests and fed back as an activity result.
 * Drawer categories are chosen per home page, and each page keeps its own choice.
 */
package com.kd8341.microshipping.feeds;

import static com.kd8341.microshipping.feeds.FeedsTest.pageList;
import static com.kd8341.microshipping.feeds.FeedsTest.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kd8341.microshipping.PaoNanApplication;
import com.kd8341.microshipping.R;
import com.kd8341.microshipping.ServerTestBase;
import com.kd8341.microshipping.activity.PersonalInfoActivity;
import com.kd8341.microshipping.activity.PlayActivity;
import com.kd8341.microshipping.activity.PlayImageActivity;
import com.kd8341.microshipping.activity.SearchActivity;
import com.kd8341.microshipping.model.HomeVideoListInfo;
import com.kd8341.microshipping.util.Global;
import com.pingplusplus.android.PaymentActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/** Search (users and topics) and the home tab with its category drawer. */
public class SearchHomeTest extends ServerTestBase {

    @After
    public void signOut() {
        Global.user = null;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Searches the topic tab for a keyword and taps the answer button of the first result. */
    static void peekAt(Activity search, RecyclerView topics, String keyword) {
        ((EditText) search.findViewById(R.id.et_keyWord)).setText(keyword);
        // After the search the topic list must empty at once, then show one result both in the
        // adapter and as a laid-out child.
        search.findViewById(R.id.tv_search).performClick();
        assertEquals(0, topics.getChildCount());                     // the old results go at once
        waitFor(() -> rows(topics) == 1 && topics.getChildCount() == 1);
        // tv_btn is the answer button: a free answer opens the player, a paid one opens the
        // payment dialog.
        topics.getChildAt(0).findViewById(R.id.tv_btn).performClick();
    }

    /** Pays through the payment component (the billing stand-in) and hands its answer back. */
    static void pay(Activity search) {
        // weixin_pay in the latest dialog starts an activity whose intent must name the app
        // package's .wxapi.WXPayEntryActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.weixin_pay).performClick();
        Intent charge = waitForStarted(search);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".wxapi.WXPayEntryActivity",
                charge.getComponent().getClassName());
        Activity payment = Robolectric.buildActivity(PaymentActivity.class, charge).setup().get();
        // The payment screen is built from that intent, and its result code and intent are handed
        // to the search activity as an activity result.
        shadowOf(search).receiveResult(charge, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
    }

    @Test
    public void searchFiltersUsersAndPeeksAtAnswers() {
        signIn();
        Activity search = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().get();
        ViewPager vp = search.findViewById(R.id.viewPager_search);
        RecyclerView users = vp.getChildAt(0).findViewById(R.id.rec_view), topics = vp.getChildAt(1).findViewById(R.id.rec_view);
        waitFor(() -> rows(users) == 10);                            // 12 people, first page
        FeedsTest.drag(search, users, 700, -5000, MotionEvent.ACTION_CANCEL);
        waitFor(() -> rows(users) == 12);                            // then the second

        search.findViewById(R.id.spinnerText).performClick();        // filter: 女, 北京 北京 东城区
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // type3 and submit pick and apply the filter in the latest popup.
        popup.getContentView().findViewById(R.id.type3).performClick();
        popup.getContentView().findViewById(R.id.submit).performClick();
        waitFor(() -> rows(users) == 1);
        assertEquals("女", text(search.findViewById(R.id.spinnerText)));
        users.getChildAt(0).performClick();
        Intent person = waitForStarted(search);
        assertEquals(PersonalInfoActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("宠物美容小美", ((HomeVideoListInfo) person.getSerializableExtra("VideoInfo")).nickName);
        // Opening a person also stores their id in the static PaoNanApplication.courierId.
        assertEquals("109", PaoNanApplication.courierId);

        ((ViewGroup) search.findViewById(R.id.tab_search)).getChildAt(1).performClick();   // 话题
        peekAt(search, topics, "红烧肉");                           // my own question: free
        assertEquals(PlayImageActivity.class.getName(), waitForStarted(search).getComponent().getClassName());

        peekAt(search, topics, "冰箱");                              // someone else's: ¥2
        // Someone else's question shows 两元偷看 on its button instead of opening the answer.
        assertEquals("两元偷看", text(topics.getChildAt(0).findViewById(R.id.tv_btn)));
        pay(search);                                                 // the billing stand-in answers unpaid
        // With no answer set through answerForTests, the payment reports a cancel: a toast, no new
        // screen, and the search stays open.
        assertEquals("用户取消了支付！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
        assertFalse(search.isFinishing());

        topics.getChildAt(0).findViewById(R.id.tv_btn).performClick();
        // The button is tapped again to reopen the dialog, and answerForTests("success") makes the
        // next payment succeed; ServerTestBase sets it back to null after each test.
        PaymentActivity.answerForTests("success");
        pay(search);
        Intent player = waitForStarted(search);
        assertEquals(PlayActivity.class.getName(), player.getComponent().getClassName());  // a video answer
        // After a paid peek the search screen finishes.
        assertTrue(search.isFinishing());
    }

    @Test
    public void userListAddsAPageOnceAndDropsItsRowsOnRefresh() {
        signIn();
        Activity search = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().get();
        RecyclerView users = ((ViewPager) search.findViewById(R.id.viewPager_search)).getChildAt(0).findViewById(R.id.rec_view);
        waitFor(() -> rows(users) == 10);
        FeedsTest.drag(search, users, 700, -5000, MotionEvent.ACTION_CANCEL);   // the end, twice before page 2 comes
        FeedsTest.drag(search, users, 700, -5000, MotionEvent.ACTION_CANCEL);
        waitForReplies();
        // 12 after both drags: the second drag, made before page 2 came, didn't append a page
        // again.
        assertEquals(12, rows(users));

        FeedsTest.drag(search, users, 100, 5000, MotionEvent.ACTION_CANCEL);    // back to the top, then pull to refresh
        FeedsTest.drag(search, (View) users.getParent(), 100, 700, MotionEvent.ACTION_UP);
        assertEquals(0, users.getChildCount());                      // before the reply comes
        waitFor(() -> rows(users) == 10);
    }

    @Test
    public void homeTabPagesDrawerFiltersAndSearchIcon() {
        signIn();
        FeedsTest.Host host = Robolectric.buildActivity(FeedsTest.Host.class).setup().get();
        ViewPager vp = host.findViewById(R.id.viewPager);
        assertEquals(1, vp.getCurrentItem());                        // 发现
        ViewGroup tabs = host.findViewById(R.id.homepage_tab);
        assertEquals("关注", text(tabs.getChildAt(0)));
        // Four tabs, from 关注 at 0 to 录音屋 at 3.
        assertEquals("录音屋", text(tabs.getChildAt(3)));

        ListView drawer = host.findViewById(R.id.left_drawer);
        ListAdapter categories = drawer.getAdapter();
        // The drawer's 7 categories arrive asynchronously, so they are waited for together with
        // the discover page.
        waitFor(() -> categories.getCount() == 7 && rows(pageList(host, 1)) == 10);
        assertEquals("全部", text(categories.getView(0, null, drawer).findViewById(R.id.drawer_text)));
        assertEquals("美食烹饪", text(categories.getView(3, null, drawer).findViewById(R.id.drawer_text)));

        DrawerLayout layout = host.findViewById(R.id.drawer_layout);
        host.findViewById(R.id.iv_drawer).performClick();
        assertTrue(layout.isDrawerOpen(Gravity.LEFT));
        // Position 3 is 美食烹饪, applied to the current page, 发现; choosing an item also closes the
        // drawer.
        drawer.performItemClick(null, 3, 0);                         // 美食烹饪 on 发现
        assertFalse(layout.isDrawerOpen(Gravity.LEFT));
        waitFor(() -> rows(pageList(host, 1)) == 1);

        tabs.getChildAt(0).performClick();                           // 关注: not filtered yet
        host.findViewById(R.id.iv_drawer).performClick();
        // Each page keeps its own category: on 关注 the drawer marks 全部 at position 0, not the 美食烹饪
        // chosen on 发现.
        assertEquals(View.VISIBLE, categories.getView(0, null, drawer).findViewById(R.id.selectTag).getVisibility());
        assertEquals(View.GONE, categories.getView(3, null, drawer).findViewById(R.id.selectTag).getVisibility());
        drawer.performItemClick(null, 4, 0);                         // 跑腿代办 among the people I follow
        waitFor(() -> rows(pageList(host, 0)) == 3);
        // Filtering 关注 leaves 发现 at its 1 filtered row.
        assertEquals(1, rows(pageList(host, 1)));

        host.findViewById(R.id.iv_search).performClick();
        // The search icon opens SearchActivity.
        assertEquals(SearchActivity.class.getName(), waitForStarted(host).getComponent().getClassName());
    }
}
