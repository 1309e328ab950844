/*
 * Drives the home tab's three feed pages and the my-questions, my-follows and my-collections
 * screens against the local API server that ServerTestBase starts for each test. Host mounts the
 * home fragment the way the app's main screen does, and the static helpers find each pager page's
 * list, lay out the window and fake drags for paging and pull to refresh, tap rows and wait for
 * the started intent. Most asserts are row counts drawn from the server's seeded data, checked
 * after replies are handled on the main looper. Global.user, Global.locateCityId and
 * PaoNanApplication statics are shared by all tests and are reset after each one.
 */
package com.kd8341.microshipping.feeds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kd8341.microshipping.PaoNanApplication;
import com.kd8341.microshipping.R;
import com.kd8341.microshipping.ServerTestBase;
import com.kd8341.microshipping.activity.AskDetailActivity;
import com.kd8341.microshipping.activity.MyCollectActivity;
import com.kd8341.microshipping.activity.MyConcernActivity;
import com.kd8341.microshipping.activity.MyQuestionListActivity;
import com.kd8341.microshipping.activity.NoAnswerDetailActivity;
import com.kd8341.microshipping.activity.PersonalInfoActivity;
import com.kd8341.microshipping.activity.PictureActivity;
import com.kd8341.microshipping.activity.PlayActivity;
import com.kd8341.microshipping.activity.PlayImageActivity;
import com.kd8341.microshipping.activity.PlayVideoActivity;
import com.kd8341.microshipping.eventbus.ReFreshEvent;
import com.kd8341.microshipping.fragment.FirstFragment;
import com.kd8341.microshipping.fragment.HomeFragmentTest;
import com.kd8341.microshipping.fragment.SecondFragment;
import com.kd8341.microshipping.fragment.ThirdFragment;
import com.kd8341.microshipping.model.AnswerInfo;
import com.kd8341.microshipping.model.HomeVideoListInfo;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.widget.HeaderWidget;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newx.util.HttpUtils;

import stubserver.Store;

/** The three home feeds, my questions, my follows and my collections. */
public class FeedsTest extends ServerTestBase {

    /** Hosts the home tab as MainActivity does (tab "tab0" in the content view). */
    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set before the fragment is added, so the static width is in place by the time the
            // pages are created.
            PaoNanApplication.image_width = 160;
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new HomeFragmentTest(), "tab0").commitAllowingStateLoss();
        }
    }

    /**
     * Clears the globals the tests set (signIn fills Global.user, some tests set a city id), so
     * the next test starts signed out with no known city.
     */
    @After
    public void reset() {
        Global.user = null;
        Global.locateCityId = "";
    }

    /**
     * FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>", so a
     * page is found by tag without asking the adapter; the result is null if that page hasn't been
     * created.
     */
    static Fragment page(Host host, int position) {
        return host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    /** The list inside the page that belongs to the given pager fragment. */
    static RecyclerView pageList(Host host, int position) {
        ViewPager vp = host.findViewById(R.id.viewPager);
        for (int i = 0; i < vp.getChildCount(); i++) {
            // The pager's children aren't kept in position order, so each child view is matched to
            // the fragment at that position through the adapter's isViewFromObject.
            if (vp.getAdapter().isViewFromObject(vp.getChildAt(i), page(host, position))) {
                return vp.getChildAt(i).findViewById(R.id.homepage_hot_recyclerView);
            }
        }
        // Reached when no child of the pager belongs to the fragment at that position.
        throw new AssertionError("no page " + position);
    }

    static int rows(RecyclerView rv) {
        // -1 marks a list with no adapter yet, apart from an adapter with zero items, so a wait
        // for 0 rows can't pass before the list is set up.
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    static RecyclerView list(Activity a, int id) {
        return a.findViewById(id);
    }

    /** Lays the screen out and drags a view: a pull down to refresh (ends with UP) or a scroll (CANCEL). */
    static void drag(Activity a, View v, int fromY, int toY, int end) {
        // Touch handling needs real sizes, so the whole window is measured and laid out at a fixed
        // 480×800 before any event; without it the views would have zero size.
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // All events share the down time t, and event times step by 500 ms, so the final event at
        // t+6000 comes after the last move at t+5000.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves cover the distance in tenths: from 700 to -5000 the span is -5700, so move
            // i is at 700 - 570·i, ending at -5000.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
        }
        // end picks the finish: ACTION_UP releases a pull so a refresh can start, ACTION_CANCEL
        // ends a scroll with no release.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 6000, end, 50, toY, 0));
    }

    static Intent tap(Activity a, RecyclerView rv, int row) {
        // row is a child index, so only rows that are laid out as children can be tapped; then it
        // waits for the activity to start the next screen.
        rv.getChildAt(row).performClick();
        return waitForStarted(a);
    }

    @Test
    public void homeFeedsPageFilterFollowCityAndOpenThePost() {
        signIn();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Pager positions: 0 is the follow feed, 1 discover, 2 the city feed, matching the tab
        // labels checked in SearchHomeTest.
        RecyclerView discover = pageList(host, 1), follow = pageList(host, 0), city = pageList(host, 2);
        waitFor(() -> rows(discover) == 10 && rows(follow) == 4);   // 14 posts, 4 by people I follow
        assertEquals(0, rows(city));                                 // city not known yet

        drag(host, discover, 700, -5000, MotionEvent.ACTION_CANCEL); // to the end: page 2
        waitFor(() -> rows(discover) == 14);
        drag(host, discover, 100, 5000, MotionEvent.ACTION_CANCEL);  // back to the top, then pull to refresh
        // The pull goes to the list's parent, which handles the refresh gesture; the refresh
        // replaces the 14 rows with a first page of 10.
        drag(host, (View) discover.getParent(), 100, 700, MotionEvent.ACTION_UP);
        waitFor(() -> rows(discover) == 10);

        ((FirstFragment) page(host, 1)).selectByTypeId(2);           // 维修安装
        // The filter leaves 4 posts, fewer than a page, so all four rows are children and can be
        // tapped in turn.
        waitFor(() -> rows(discover) == 4);
        for (int row = 0; row < 4; row++) {
            Intent i = tap(host, discover, row);
            HomeVideoListInfo info = (HomeVideoListInfo) i.getBundleExtra("bundle").getSerializable("info");
            // Posts of type 1 open the video player and all others the picture screen.
            assertEquals(info.type == 1 ? PlayVideoActivity.class.getName() : PictureActivity.class.getName(),
                    i.getComponent().getClassName());
            // Type 1 must hold exactly when the post has no images.
            assertTrue(info.getId() > 0 && (info.type == 1) == info.images.isEmpty());
            // Opening a post also stores its author's id in the static
            // PaoNanApplication.courierId.
            assertEquals("" + info.getUserId(), PaoNanApplication.courierId);
        }

        Global.locateCityId = "100";                                 // 北京: the location is known
        // Once locateCityId is set, posting the event makes the city page load again; it then
        // shows 6 posts.
        EventBus.getDefault().post(new ReFreshEvent(100));
        waitFor(() -> rows(city) == 6);
    }

    @Test
    public void reloadingFeedsDropTheirOldRowsAtOnce() {
        signIn();
        // The city is known before the host is built, so all three pages load on start.
        Global.locateCityId = "100";
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView discover = pageList(host, 1), follow = pageList(host, 0), city = pageList(host, 2);
        waitFor(() -> rows(discover) == 10 && rows(follow) == 4 && rows(city) == 6);
        drag(host, (View) discover.getParent(), 100, 700, MotionEvent.ACTION_UP);   // pull to refresh
        assertEquals(0, discover.getChildCount());                  // before the reply comes
        waitFor(() -> rows(discover) == 10);

        ((FirstFragment) page(host, 1)).selectByTypeId(2);           // the drawer's categories
        ((SecondFragment) page(host, 0)).selectByTypeId(4);
        ((ThirdFragment) page(host, 2)).selectByTypeId(-1);
        // Each page empties its list as soon as its category changes, before the filtered reply
        // arrives, so no old rows show under a new filter.
        assertEquals(0, discover.getChildCount());
        assertEquals(0, follow.getChildCount());
        assertEquals(0, city.getChildCount());
        waitFor(() -> rows(discover) == 4 && rows(follow) == 3 && rows(city) == 6);
        // Once the replies are in, the rows are laid out again: the child count reaches 4, not
        // only the adapter count.
        assertEquals(4, discover.getChildCount());
    }

    @Test
    public void followFeedKeepsATypeOfZeroOnItsNextPage() {
        signIn();
        // The server's video list is reached by reflection and edited in place, so the next
        // requests are answered from the changed data.
        List<Store.Video> videos = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "videos");
        videos.forEach(v -> { v.userId = 101; v.typeid = v.id <= 11 ? 0 : 1; });   // 11 posts of type 0 by 101, whom I follow
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView follow = pageList(host, 0);
        waitFor(() -> rows(follow) == 10);
        ((SecondFragment) page(host, 0)).selectByTypeId(0);
        // Unfiltered and type 0 both give a first page of 10 here, so only page 2 can tell them
        // apart.
        waitFor(() -> rows(follow) == 10);
        drag(host, follow, 700, -5000, MotionEvent.ACTION_CANCEL);   // page 2 of type 0
        // The wait is for all requests to finish rather than for a count, since the count must
        // settle at 11, not just reach it.
        waitForReplies();
        // 11 rows: page 2 of type 0 adds just the one post left of the 11; page 2 without the
        // filter would also bring the type 1 posts.
        assertEquals(11, rows(follow));
    }

    @Test
    public void discoverCountsAPartlyReadPageOnce() {
        signIn();
        List<Store.Video> videos = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "videos");
        videos.forEach(v -> v.content = v.id == 7 ? null : v.content);   // post 7, second on page 2, has no text
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView discover = pageList(host, 1);
        waitFor(() -> rows(discover) == 10);
        drag(host, discover, 700, -5000, MotionEvent.ACTION_CANCEL); // page 2 up to post 7
        // With post 7 left out, page 2 adds one row, so the list stands at 11 while page 2 is only
        // partly read.
        waitFor(() -> rows(discover) == 11);
        drag(host, discover, 700, -5000, MotionEvent.ACTION_CANCEL); // then page 3: nothing more
        waitForReplies();
        // Checked after all replies are handled, so the count has settled at 11 with no page added
        // twice.
        assertEquals(11, rows(discover));
    }

    @Test
    public void myQuestionsListTheThreeStatesAndOpenTheirScreens() throws Exception {
        signIn();
        Activity a = Robolectric.buildActivity(MyQuestionListActivity.class, new Intent()).setup().get();
        ViewGroup tabs = a.findViewById(R.id.tab_question);
        assertEquals("还未回答", ((TextView) tabs.getChildAt(1)).getText().toString());
        ViewPager vp = a.findViewById(R.id.viewPager_question);
        RecyclerView[] lists = new RecyclerView[3];
        // Three pages: the answered list is the only one with rec_hasAnswered, while the other two
        // both use mRecycleView and are told apart later by row count, not by order.
        for (int i = 0; i < vp.getChildCount(); i++) {
            View v = vp.getChildAt(i);
            RecyclerView answered = v.findViewById(R.id.rec_hasAnswered), other = v.findViewById(R.id.mRecycleView);
            if (answered != null) lists[0] = answered;
            else if (lists[1] == null) lists[1] = other;
            else lists[2] = other;
        }
        // The seed has 2 answered questions and 3 others split over the two remaining lists.
        waitFor(() -> rows(lists[0]) == 2 && rows(lists[1]) + rows(lists[2]) == 3);
        // The list with 2 rows is taken as the waiting list, the other as the rejected one.
        RecyclerView waiting = rows(lists[1]) == 2 ? lists[1] : lists[2], rejected = waiting == lists[1] ? lists[2] : lists[1];
        // A new question is posted straight to the server, outside the screen, so only a refresh
        // can show it as the third waiting row.
        HttpUtils.execute("http://service.example/api/v1/dn-asks", "POST", params("access-token",
                Global.user.accessToken, "courierId", "108", "name", "毕业照可以加急吗？"), null, "ask");
        drag(a, (View) waiting.getParent(), 100, 700, MotionEvent.ACTION_UP);  // pull to refresh
        waitFor(() -> rows(waiting) == 3);

        for (int row = 0; row < 2; row++) {                          // the answer (video or pictures)
            // The row's tv_btn opens the answer itself, while a tap on the row opens
            // AskDetailActivity.
            lists[0].getChildAt(row).findViewById(R.id.tv_btn).performClick();
            Intent i = waitForStarted(a);
            AnswerInfo info = (AnswerInfo) i.getSerializableExtra("answerInfo");
            // An answer with no images opens in PlayActivity, one with images in
            // PlayImageActivity.
            assertEquals(info.answerImageList.isEmpty() ? PlayActivity.class.getName() : PlayImageActivity.class.getName(),
                    i.getComponent().getClassName());
        }
        assertEquals(AskDetailActivity.class.getName(), tap(a, lists[0], 0).getComponent().getClassName());
        Intent open = tap(a, waiting, 0);
        // The default true makes the assert fail if the extra is missing.
        assertFalse(open.getBooleanExtra("isReject", true));
        open = tap(a, rejected, 0);
        assertEquals(NoAnswerDetailActivity.class.getName(), open.getComponent().getClassName());
        // Here the default is false, for the same reason.
        assertTrue(open.getBooleanExtra("isReject", false));

        // The intent taken from the rejected row builds the detail screen directly, which shows
        // the reject title, the reject block and the question's picture.
        Activity detail = Robolectric.buildActivity(NoAnswerDetailActivity.class, open).setup().get();
        assertEquals("拒绝回答", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lin_reject).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lin_show_pic).getVisibility());  // its picture
        assertTrue(((TextView) detail.findViewById(R.id.tv_questionDetail)).getText().toString().contains("指纹锁"));
    }

    @Test
    public void myQuestionsStartOverWhenThePagerRebuildsTheirPages() throws Exception {
        signIn();
        // The first 10 are answered: 10 plus the 2 answered in the seed make 12, and the other 10
        // plus the 2 waiting in the seed make 12.
        for (int i = 0; i < 20; i++) ask("101", "问题" + i, i < 10);   // 12 answered, 12 waiting
        MyQuestionListActivity a = Robolectric.buildActivity(MyQuestionListActivity.class, new Intent()).setup().get();
        ViewPager vp = a.findViewById(R.id.viewPager_question);
        Fragment[] pages = new Fragment[2];
        RecyclerView[] lists = new RecyclerView[2];
        for (int i = 0; i < 2; i++) {
            // The same tag lookup as page(), for this screen's pager.
            pages[i] = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager_question + ":" + i);
            for (int c = 0; c < vp.getChildCount(); c++) {
                if (vp.getAdapter().isViewFromObject(vp.getChildAt(c), pages[i])) {
                    lists[i] = vp.getChildAt(c).findViewById(i == 0 ? R.id.rec_hasAnswered : R.id.mRecycleView);
                }
            }
        }
        // Each list first shows a page of 10.
        waitFor(() -> rows(lists[0]) == 10 && rows(lists[1]) == 10);
        for (RecyclerView rv : lists) drag(a, rv, 700, -5000, MotionEvent.ACTION_CANCEL);
        waitFor(() -> rows(lists[0]) == 12 && rows(lists[1]) == 12);
        for (RecyclerView rv : lists) drag(a, rv, 700, -5000, MotionEvent.ACTION_CANCEL);   // an empty page: the end
        waitForReplies();
        for (int i = 0; i < 2; i++) {                                // the pager lets the pages go and brings them back
            // destroyItem then instantiateItem are called straight on the adapter, so each page is
            // let go and brought back.
            vp.getAdapter().destroyItem(vp, i, pages[i]);
            vp.getAdapter().instantiateItem(vp, i);
        }
        // lists still hold the RecyclerViews found earlier; they must show page 1 again, 10 rows
        // instead of 12.
        waitFor(() -> rows(lists[0]) == 10 && rows(lists[1]) == 10); // fresh lists from the first page
    }

    static Map<String, Object> params(Object... kv) {
        Map<String, Object> p = new HashMap<>();
        // Keys and values alternate: ("a", 1, "b", 2) gives {a=1, b=2}; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) p.put((String) kv[i], kv[i + 1]);
        return p;
    }

    /**
     * EventBus delivers to public methods named onEvent on a registered object, so each posted
     * ReFreshEvent reaches onEvent and index keeps the latest one's index.
     */
    public static class Events {
        public int index;

        public void onEvent(ReFreshEvent e) {
            index = e.getIndex();
        }
    }

    @Test
    public void myConcernOpensAPersonAndUnfollowsOnLongPress() {
        signIn();
        Activity a = Robolectric.buildActivity(MyConcernActivity.class, new Intent()).setup().get();
        RecyclerView rv = list(a, R.id.mRecycleView);
        waitFor(() -> rows(rv) == 3);
        Intent open = tap(a, rv, 0);
        assertEquals(PersonalInfoActivity.class.getName(), open.getComponent().getClassName());
        HomeVideoListInfo person = (HomeVideoListInfo) open.getSerializableExtra("VideoInfo");
        assertEquals("105", person.courierId);                      // latest follow first
        assertEquals("跑腿达人小陈", person.nickName);

        Events listener = new Events();
        EventBus.getDefault().register(listener);
        try {
            // A long press opens a dialog whose tv_cancelConcern unfollows, drops the row and
            // posts a ReFreshEvent.
            rv.getChildAt(0).performLongClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancelConcern).performClick();
            waitFor(() -> rows(rv) == 2);
            assertEquals(666, listener.index);                            // the follow feed reloads
        } finally {
            // Unregistered in finally, so the listener doesn't stay on the process-wide default
            // bus after a failed assert.
            EventBus.getDefault().unregister(listener);
        }
        // A fresh screen loads from the server again, so the 2 rows show that the unfollow was
        // stored there.
        Activity again = Robolectric.buildActivity(MyConcernActivity.class, new Intent()).setup().get();
        RecyclerView rv2 = list(again, R.id.mRecycleView);
        waitFor(() -> rows(rv2) == 2);                               // the server keeps it
        offline(again);                                              // a pull to refresh offline empties the list
        drag(again, (View) rv2.getParent(), 100, 700, MotionEvent.ACTION_UP);
        assertEquals(0, rv2.getChildCount());
    }

    static void offline(Activity a) {
        // With no active network, ConnectivityManager reports no connection to the app.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void myCollectListsTheCollectedPostsAndOpensThem() {
        signIn();
        Activity a = Robolectric.buildActivity(MyCollectActivity.class, new Intent()).setup().get();
        RecyclerView rv = list(a, R.id.mRecycleView);
        waitFor(() -> rows(rv) == 2);
        for (int row = 0; row < 2; row++) {
            // The click goes to the row's picture view, iv_videoImage, rather than to the row
            // itself.
            rv.getChildAt(row).findViewById(R.id.iv_videoImage).performClick();
            Intent i = waitForStarted(a);
            HomeVideoListInfo info = (HomeVideoListInfo) i.getBundleExtra("bundle").getSerializable("info");
            assertEquals(row == 0 ? 5 : 2, info.getId());           // latest first; the post's own id
            assertEquals(row == 0 ? PlayVideoActivity.class.getName() : PictureActivity.class.getName(),
                    i.getComponent().getClassName());
        }
        offline(a);                                                  // the refresh gets no answer
        drag(a, (View) rv.getParent(), 100, 700, MotionEvent.ACTION_UP);
        assertEquals(0, rv.getChildCount());
    }
}
