/*
 * Drives MainActivity and its messages and "me" tabs, MyFragment on its own, and PushReceiver
 * under Robolectric, against the API server that ServerTestBase provides. The @Before method
 * grants permissions and signs in for every test, and tests that need a signed-out user clear
 * Global.user and the stored account afterwards. startMain stores the built activity in the main
 * field, which shows reads. count asks the server for the same numbers the badges should show, so
 * the assertions compare the screen with server data, not with fixed values. Each navigation check
 * pops the next started intent from Robolectric's shadow, which also consumes that intent.
 */
package com.kd8341.microshipping.main;

import static org.junit.Assert.*;
import static com.kd8341.microshipping.main.SignInTest.click;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.kd8341.microshipping.R;
import com.kd8341.microshipping.ServerTestBase;
import com.kd8341.microshipping.activity.*;
import com.kd8341.microshipping.component.DataBase;
import com.kd8341.microshipping.component.RegionManager;
import com.kd8341.microshipping.eventbus.ReFreshEvent;
import com.kd8341.microshipping.fragment.MyFragment;
import com.kd8341.microshipping.model.Region;
import com.kd8341.microshipping.service.PushReceiver;
import com.kd8341.microshipping.util.Global;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import newx.util.HttpUtils;

/** The main screen with its messages and me tabs, and the push receiver. */
public class MainScreenTest extends ServerTestBase {

    /**
     * Permissions are granted before sign-in, so every screen built later finds them already held.
     */
    @Before
    public void signedIn() {
        SignInTest.grant();
        signIn();
    }

    /**
     * Set only by startMain; shows reads it, so shows must not run before startMain.
     */
    private MainActivity main;

    /**
     * setup() runs create, start and resume. The wait then holds the test until the expiry message
     * is on screen, so every test continues after that check has run.
     */
    private MainActivity startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shows("软件已过期"));       // the expiry check stays in force
        return main;
    }

    /**
     * Matches whole view texts, not substrings, across the activity's window and any dialog that
     * is showing. A text that appears only inside a dialog therefore counts too.
     */
    private boolean shows(String text) { return AppStart.visibleTexts(main).contains(text); }

    /**
     * Needs a signed-in Global.user for the token, and sends a fixed "since" time. It reads
     * data.count from the reply, so a body of {"data":{"count":4}} gives 4. A reply without those
     * keys throws a JSONException.
     */
    private int count(String path) throws Exception {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("access-token", Global.user.accessToken);
        p.put("time", "2015-01-01 00:00:00");
        return new JSONObject(HttpUtils.httpGet("http://service.example/api/" + path, p, null, "t").json).getJSONObject("data").getInt("count");
    }

    /**
     * Returns the class name of the next started activity, or null when none is queued. Because
     * reading the intent removes it, a call whose result is ignored clears launches left over from
     * start-up before a click is checked.
     */
    private String next(Activity a) {
        Intent i = Shadows.shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void tabsUpdateBadgeImSignInAndBackTwice() throws Exception {
        startMain();
        waitFor(() -> shows("版本更新"));           // server 2.1.0 > app 1.0.0
        waitFor(() -> "dn_1".equals(EMClient.getInstance().getCurrentUser()));   // IM id fetched, then signed in
        assertEquals("dn_1", main.getSharedPreferences("hx", 0).getString("hx_id", null));
        click(main, R.id.tab1);
        assertTrue(shows("系统消息"));
        click(main, R.id.tab2);
        assertTrue(shows("我的订单") && !shows("系统消息"));
        // Read after the "me" tab is shown. The wait needs the number both somewhere on screen and
        // in tv_msgNum; a count of 4 must appear as the text "4".
        int msgs = count("messages/count");
        waitFor(() -> shows("" + msgs) && ((TextView) main.findViewById(R.id.tv_msgNum)).getText().toString().equals("" + msgs));
        // The first back press only shows the "press again to exit" toast and leaves the activity
        // running. A second press, with no time advanced in between, finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出系统", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void signedOutOpensHomeAndAsksSignInForOtherTabs() {
        // Both the in-memory user and the stored account are cleared, so the app finds no user at
        // start. No IM user is then signed in, and the messages tab routes to the sign-in screen.
        Global.user = null;
        DataBase.getInstance().clearAccount();
        startMain();
        assertNull(EMClient.getInstance().getCurrentUser());
        click(main, R.id.tab1);
        assertEquals(LoginActivity.class.getName(), next(main));
    }

    /**
     * A subscriber to the default EventBus that keeps the index of the most recent ReFreshEvent.
     * The class and onEvent are public so that the bus can find the handler by its onEvent name.
     */
    public static class Events {
        public int last;
        public void onEvent(ReFreshEvent e) { last = e.getIndex(); }
    }

    @Test
    public void locatesCityThroughDeviceLocation() {
        Context app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(23.13);
        fix.setLongitude(113.26);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address a = new Address(Locale.CHINA);
        a.setAdminArea("广东省");
        a.setLocality("广州市");
        Shadows.shadowOf(com.baidu.location.LocationClient.geocoder(app)).setFromLocation(Arrays.asList(a));
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            startMain();
            waitFor(() -> !Global.locateCityId.isEmpty());
        } finally {
            EventBus.getDefault().unregister(events);
            Shadows.shadowOf(com.baidu.location.LocationClient.geocoder(app)).setFromLocation(new java.util.ArrayList<Address>());
        }
        String guangzhou = null;
        // When no region is named "广州", guangzhou stays null and the assertions below compare
        // against null.
        for (Region r : RegionManager.area) if ("广州".equals(r.region_name)) guangzhou = r.region_id;
        assertEquals(guangzhou, Global.locateCityId);
        assertEquals(guangzhou, main.getSharedPreferences("locateId", 0).getString("locateId", ""));
        // The refresh event posted after the city has been located carries index 100.
        assertEquals(100, events.last);
    }

    @Test
    public void msgTabCountsAndOpensListsAndChats() throws Exception {
        startMain();
        click(main, R.id.tab1);
        int msgs = count("messages/count"), notices = count("announcements/count");
        waitFor(() -> ((TextView) main.findViewById(R.id.noticeNum)).getText().toString().equals("" + notices)
                && ((TextView) main.findViewById(R.id.msgNum)).getText().toString().equals("" + msgs));
        // Drops any launch queued during start-up, so the next intent read belongs to the msg
        // click.
        next(main);
        click(main, R.id.msg);
        Intent i = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(MsgActivity.class.getName(), i.getComponent().getClassName());
        // The type extra picks the list: 1 for messages, 2 for announcements.
        assertEquals(1, i.getIntExtra("type", 0));
        click(main, R.id.notice);
        assertEquals(2, Shadows.shadowOf(main).getNextStartedActivity().getIntExtra("type", 0));
        click(main, R.id.lin_message);
        i = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(com.kd8341.microshipping.im.ui.MainActivity.class.getName(), i.getComponent().getClassName());

        // The true argument creates the conversation with dn_101 when it is missing, so the chat
        // list built next has one row, labelled with the peer id.
        EMClient.getInstance().chatManager().getConversation("dn_101", EMConversation.EMConversationType.Chat, true);
        Activity chats = Robolectric.buildActivity(com.kd8341.microshipping.im.ui.MainActivity.class, i).setup().get();
        assertTrue(AppStart.visibleTexts(chats).contains("dn_101"));
    }

    @Test
    public void myTabShowsProfileAndOpensEachEntry() {
        startMain();
        click(main, R.id.tab2);
        waitFor(() -> "￥35.50".equals(((TextView) main.findViewById(R.id.balance)).getText().toString())
                && !"0".equals(((TextView) main.findViewById(R.id.tv_concern_count)).getText().toString()));
        assertTrue(shows("小王同学"));
        next(main);
        // Pairs each row id with the activity its click must open. next consumes each intent, so
        // every iteration checks only its own launch.
        Object[][] entries = {{R.id.avatar, InfoActivity.class}, {R.id.ticket, TicketActivity.class},
                {R.id.lin_concern, MyConcernActivity.class}, {R.id.lin_collect, MyCollectActivity.class},
                {R.id.order, OrderActivity.class}, {R.id.tv_myQuestion, MyQuestionListActivity.class},
                {R.id.tv_member, MemberCenterActivity.class}, {R.id.advice, FeedBackActivity.class},
                {R.id.setting, SettingActivity.class}};
        for (Object[] e : entries) {
            click(main, (Integer) e[0]);
            assertEquals(((Class<?>) e[1]).getName(), next(main));
        }
        click(main, R.id.invite);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.kd8341.microshipping.dialog.ShareDialog);
        // With no launchable activity for the courier package, apply offers the download instead.
        click(main, R.id.apply);                    // courier app not installed: offers the download
        waitFor(() -> shows("你还没有安装共享技能服务端 ，现在下载吗？"));
        // Clicks positive in every showing dialog that has that button, which accepts the download
        // offer.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.positive) != null) d.findViewById(R.id.positive).performClick();
        Intent view = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://service.example/page/service-download", view.getDataString());

        // Registers the courier package with a MAIN/LAUNCHER filter, so a lookup for that
        // package's launch intent now finds this component and apply starts it.
        ComponentName courier = new ComponentName("com.kd8341.courier", "com.kd8341.courier.Main");
        Shadows.shadowOf(main.getPackageManager()).addActivityIfNotPresent(courier);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        Shadows.shadowOf(main.getPackageManager()).addIntentFilterForActivity(courier, launcher);
        click(main, R.id.apply);
        assertEquals("com.kd8341.courier.Main", next(main));
    }

    @Test
    public void myTabBuildsWithNoOneSignedIn() {
        Global.user = null;
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyFragment(), "my").commitAllowingStateLoss();
        assertTrue(AppStart.visibleTexts(host).contains("我的订单"));
    }

    @Test
    public void pushOpensWhatItNames() {
        Context app = RuntimeEnvironment.getApplication();
        String[][] cases = {{"{\"announcement\":true}", MsgActivity.class.getName(), "2"},
                {"{\"message\":true}", MsgActivity.class.getName(), "1"},
                {"{\"near_order\":\"3\"}", OrderDetailActivity.class.getName(), null},
                {"{}", MainActivity.class.getName(), null}};
        for (String[] c : cases) {
            Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, c[0]);
            new PushReceiver().onReceive(app, push);
            Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(c[1], i.getComponent().getClassName());
            if (c[2] != null) assertEquals(Integer.parseInt(c[2]), i.getIntExtra("type", 0));
        }
        // Once no account is stored, even a message push opens the sign-in screen first.
        Global.user = null;                         // signed out: the sign-in screen first
        DataBase.getInstance().clearAccount();
        new PushReceiver().onReceive(app, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, "{\"message\":true}"));
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
