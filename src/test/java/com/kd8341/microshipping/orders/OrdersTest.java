/*
 * Exercises the order list, order detail, after-sale, rating and push-notification paths against
 * the test server. Each test checks both what the screens show and the order record read back over
 * HTTP with the user's access token. A @Before hook signs in and clears Global.refreshOrder, so a
 * test can see whether an action set it. Helpers add orders, fetch them from the server, build
 * detail screens from the server's own JSON, confirm dialogs and fake pull-to-refresh gestures.
 */
package com.kd8341.microshipping.orders;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.ServerTestBase;
import com.kd8341.microshipping.activity.AfterSaleActivity;
import com.kd8341.microshipping.activity.AfterSaleDetailActivity;
import com.kd8341.microshipping.activity.OrderActivity;
import com.kd8341.microshipping.activity.OrderDetailActivity;
import com.kd8341.microshipping.activity.OrderFinishActivity;
import com.kd8341.microshipping.model.AfterSaleLog;
import com.kd8341.microshipping.model.Order;
import com.kd8341.microshipping.service.PushReceiver;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.Urls;
import com.kd8341.microshipping.widget.KdListView;
import com.kd8341.microshipping.widget.img.Picture;
import com.kd8341.microshipping.widget.img.PreviewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import newx.util.HttpUtils;
import newx.util.Utils;

/** The order screens against the replacement server, signed in as the seeded demo account. */
public class OrdersTest extends ServerTestBase {

    @Before
    public void signInDemo() {
        signIn();
        // Global.refreshOrder is static; it is reset here because the cancel and after-sale checks
        // assert that an action set it to true.
        Global.refreshOrder = false;
    }

    @Test
    public void listsByStatusRefreshesPagesAndOpensDetail() throws Exception {
        for (int i = 0; i < 6; i++) addOrder("帮忙" + i);   // 5 seeded pending orders + 6 = 11
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
        // Each ViewPager child is a KdListView for one status tab, and child 0 is the pending tab.
        final KdListView pending = (KdListView) pager.getChildAt(0);
        waitFor(() -> items(pending).size() == 10);
        // No pending row may carry status 60 or 70; below, cancelling moves an order to 60 and the
        // done tab holds only 70.
        for (Order o : items(pending)) {
            assertFalse(o.status, "60".equals(o.status) || "70".equals(o.status));
        }
        ListAdapter rows = pending.getAdapter();   // the refresh header and the paging footer are no rows to tap
        // Position 0 and the last position are disabled, so the refresh header and the paging
        // footer ignore taps.
        assertFalse(rows.isEnabled(0) || rows.isEnabled(rows.getCount() - 1));

        addOrder("新的");   // pull to refresh: the first page again, replacing the rows
        pull(pending);
        // The order added last comes first after the refresh, and the list is again exactly one
        // page of 10.
        waitFor(() -> "新的".equals(items(pending).get(0).name));
        assertEquals(10, items(pending).size());

        pending.setSelection(pending.getCount() - 2);   // scrolled to the last row: the next page
        // 5 seeded orders, 6 added and 1 more make 12 pending, so page two brings the last 2.
        waitFor(() -> items(pending).size() == 12);

        // List position 1 is adapter item 0, because position 0 is the refresh header, which is
        // why the extra's id is compared with item 0.
        pending.performItemClick(null, 1, 0);
        Intent detail = waitForStarted(a);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(items(pending).get(0).id, ((Order) detail.getSerializableExtra("order")).id);

        final KdListView done = (KdListView) pager.getChildAt(1);
        // Child 1 is the done tab; the seeded data holds two orders with status 70.
        waitFor(() -> items(done).size() == 2);
        for (Order o : items(done)) assertEquals("70", o.status);
        ViewGroup tabs = (ViewGroup) a.findViewById(R.id.tabs);
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // After the tab tap the pager is on page 2, and the cancelled list is read as its last
        // child; the one seeded cancelled order has id 7.
        final KdListView cancelled = (KdListView) pager.getChildAt(pager.getChildCount() - 1);
        waitFor(() -> items(cancelled).size() == 1);
        assertEquals("7", items(cancelled).get(0).id);
    }

    @Test
    public void detailCancelsConfirmsCallsAndPreviews() throws Exception {
        OrderDetailActivity waiting = openDetail(order("1"));   // 20: waiting for a taker
        TextView opt1 = (TextView) waiting.findViewById(R.id.opt1);
        // A waiting order offers cancelling on opt1, and the view with id kd stays gone.
        assertEquals("取消订单", opt1.getText().toString());
        assertEquals(View.GONE, waiting.findViewById(R.id.kd).getVisibility());
        opt1.performClick();
        // Confirming the dialog sends the cancel; the screen finishes once the reply comes back.
        answerYes();
        waitFor(waiting::isFinishing);
        assertEquals("60", serverOrder("1").getString("status"));
        // The cancel also sets Global.refreshOrder, which signInDemo cleared before the test.
        assertTrue(Global.refreshOrder);

        OrderDetailActivity delivered = openDetail(order("4"));   // 50: a send order, delivered
        assertEquals(View.VISIBLE, delivered.findViewById(R.id.send).getVisibility());
        assertEquals("退款", ((TextView) delivered.findViewById(R.id.opt2)).getText().toString());
        JSONObject courier = serverOrder("4").getJSONObject("courier");
        // The courier name comes from the nested courier object of the server's order JSON.
        assertEquals(courier.getString("name"), ((TextView) delivered.findViewById(R.id.courier)).getText().toString());

        delivered.findViewById(R.id.avatar).performClick();
        // Tapping the avatar starts the preview with one remote picture, the courier image; with
        // one picture the counter reads 1/1 and the pager has one page.
        Intent preview = shadowOf(delivered).getNextStartedActivity();
        List<Picture> pics = preview.getParcelableArrayListExtra("pics");
        assertEquals(courier.getString("image"), pics.get(0).path);
        assertFalse(pics.get(0).isLocal);
        PreviewActivity p = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        assertEquals("1/1", ((TextView) p.findViewById(R.id.textRight)).getText().toString());
        assertEquals(1, ((ViewPager) p.findViewById(R.id.viewPager)).getChildCount());

        // denied once, so the system's rationale is due: the permission is asked for again
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        // The permission is not granted and the rationale flag is set, so the tap asks for
        // CALL_PHONE instead of dialling.
        delivered.findViewById(R.id.contact).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(delivered).getLastRequestedPermission().requestedPermissions[0]);
        // Earlier started intents are cleared, so the next one read is the call.
        shadowOf(delivered).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once the permission is granted, the same tap starts ACTION_CALL with tel: followed by
        // the courier phone.
        delivered.findViewById(R.id.contact).performClick();
        Intent call = shadowOf(delivered).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + courier.getString("phone"), call.getData().toString());

        delivered.findViewById(R.id.opt1).performClick();   // 确认完成
        answerYes();
        // Confirming completion starts the rating screen for order 4, finishes the detail, and
        // moves the server status to 70.
        Intent rate = waitForStarted(delivered);
        assertEquals(OrderFinishActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals("4", ((Order) rate.getSerializableExtra("order")).id);
        assertTrue(delivered.isFinishing());
        assertEquals("70", serverOrder("4").getString("status"));
    }

    @Test
    public void afterSaleIsAppliedAndShown() throws Exception {
        OrderDetailActivity detail = openDetail(order("3"));   // 40: on the way
        // On an order that is on the way, opt2 starts the after-sale form.
        detail.findViewById(R.id.opt2).performClick();
        Intent apply = shadowOf(detail).getNextStartedActivity();
        assertEquals(AfterSaleActivity.class.getName(), apply.getComponent().getClassName());
        AfterSaleActivity a = Robolectric.buildActivity(AfterSaleActivity.class, apply).setup().get();
        // The form shows the serial number of the order it was given.
        assertEquals(order("3").sn, ((TextView) a.findViewById(R.id.sn)).getText().toString());

        a.findViewById(R.id.submit).performClick();   // no reason chosen: the screen's own check
        assertEquals("请选择一个原因！", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.reason2).performClick();
        ((TextView) a.findViewById(R.id.note)).setText("  太慢了  ");
        a.findViewById(R.id.submit).performClick();
        // A successful submit starts the after-sale detail, finishes the form and sets
        // Global.refreshOrder.
        Intent shown = waitForStarted(a);
        assertEquals(AfterSaleDetailActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertTrue(Global.refreshOrder);

        final AfterSaleDetailActivity d = Robolectric.buildActivity(AfterSaleDetailActivity.class, shown).setup().get();
        final KdListView logs = (KdListView) d.findViewById(R.id.listView);
        // Item 0 of the log list is a header row, so the wait is for an AfterSaleLog at position
        // 1.
        waitFor(() -> logs.getAdapter().getCount() > 1 && logs.getAdapter().getItem(1) instanceof AfterSaleLog);
        assertEquals(2, logs.getAdapter().getCount());   // the header row and one log
        // The after-sale detail shows the order price in the value field.
        assertEquals(order("3").price, ((TextView) d.findViewById(R.id.value)).getText().toString());
        String log = ((AfterSaleLog) logs.getAdapter().getItem(1)).content;
        // The stored log text holds the chosen reason's label and the note.
        assertTrue(log, log.contains("接单者服务态度差") && log.contains("太慢了"));

        OrderDetailActivity again = openDetail(order("3"));   // now in after-sale
        assertEquals("退款中", ((TextView) again.findViewById(R.id.opt1)).getText().toString());
        // An order in after-sale shows only opt1, and it opens the after-sale detail with the
        // order id as a string extra.
        assertEquals(View.GONE, again.findViewById(R.id.opt2).getVisibility());
        again.findViewById(R.id.opt1).performClick();
        assertEquals("3", shadowOf(again).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void courierIsRatedOnce() throws Exception {
        OrderDetailActivity detail = openDetail(order("5"));   // 70: done, not rated
        detail.findViewById(R.id.opt1).performClick();   // 评价
        Intent rate = shadowOf(detail).getNextStartedActivity();
        // The courier's ups count is read before rating, so the vote can be checked as ups plus
        // one.
        int ups = serverOrder("5").getJSONObject("courier").getInt("ups");

        OrderFinishActivity f = Robolectric.buildActivity(OrderFinishActivity.class, rate).setup().get();
        final TextView status = (TextView) f.findViewById(R.id.status);
        // The up-vote tap happens only once the rating controls are visible.
        waitFor(() -> f.findViewById(R.id.opt).getVisibility() == View.VISIBLE);
        f.findViewById(R.id.optUp).performClick();
        waitFor(() -> status.getVisibility() == View.VISIBLE);
        assertEquals("已赞", status.getText().toString());
        assertEquals(View.GONE, f.findViewById(R.id.opt).getVisibility());
        JSONObject rated = serverOrder("5");
        // An up vote stores score 1 on the order, raises the courier's ups by one, and shows the
        // new count on the screen.
        assertEquals(1, rated.getInt("score"));
        assertEquals(ups + 1, rated.getJSONObject("courier").getInt("ups"));
        assertEquals(String.valueOf(ups + 1), ((TextView) f.findViewById(R.id.up)).getText().toString());

        // Reopening with the same intent shows the voted label and no controls, so the courier can
        // be rated only once per order.
        OrderFinishActivity reopened = Robolectric.buildActivity(OrderFinishActivity.class, rate).setup().get();
        final TextView status2 = (TextView) reopened.findViewById(R.id.status);
        waitFor(() -> status2.getVisibility() == View.VISIBLE);
        assertEquals("已赞", status2.getText().toString());
        assertEquals(View.GONE, reopened.findViewById(R.id.opt).getVisibility());
    }

    @Test
    public void tappedOrderNotificationOpensThatOrder() {
        // a tapped notification naming order 4, as JPush hands it to PushReceiver
        new PushReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, "{\"near_order\":\"4\"}"));
        // The receiver starts the detail screen from the application context for the order named
        // by near_order in the extra JSON.
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), push.getComponent().getClassName());
        final OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, push).setup().get();
        final TextView sn = (TextView) d.findViewById(R.id.sn);
        // The wait covers the load; the serial number then matches order 4's server record, and
        // only the send view shows.
        waitFor(() -> sn.getText().length() > 0);
        assertEquals(order("4").sn, sn.getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.send).getVisibility());   // a send order
        assertEquals(View.GONE, d.findViewById(R.id.help).getVisibility());
    }

    // ---- helpers ----

    private OrderDetailActivity openDetail(Order o) {
        // Passes the order as a Serializable extra and returns only after the serial number is
        // filled in, so callers can read the rendered fields at once.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        i.putExtra("order", o);
        final OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, i).setup().get();
        waitFor(() -> ((TextView) d.findViewById(R.id.sn)).getText().length() > 0);
        return d;
    }

    private static void answerYes() {
        // Uses whichever dialog was shown last, so it must follow the tap that opened the
        // confirmation.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positive).performClick();
    }

    /**
     * Keeps only Order items, skipping the header and footer entries; a list with no adapter yet
     * gives an empty list.
     */
    private static List<Order> items(KdListView list) {
        List<Order> orders = new ArrayList<Order>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Order) orders.add((Order) adapter.getItem(i));
        }
        return orders;
    }

    private static void pull(KdListView list) {
        // DOWN, two MOVEs and UP with rising event times go straight into onTouchEvent; the jump
        // from 20 to 3000 pulls the header far enough that UP refreshes.
        long t = SystemClock.uptimeMillis();
        int[] ys = {10, 20, 3000, 3000};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            list.onTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 50, ys[i], 0));
        }
    }

    /**
     * Every direct server call carries the signed-in user's access-token, so Global.user must be
     * set first.
     */
    private Map<String, Object> token() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("access-token", Global.user.accessToken);
        return params;
    }

    /**
     * Posts a new order as the signed-in user and requires HTTP 200, so a failed seed stops the
     * test at once.
     */
    private void addOrder(String name) throws Exception {
        Map<String, Object> params = token();
        params.put("name", name);
        params.put("bookTime", "立即取货");
        params.put("price", "10");
        params.put("shipperAddress", "广州市天河路 1 号");
        params.put("note", "帮我取个快递");
        assertEquals(200, HttpUtils.execute(Urls.order, "POST", params, null, "add").responseCode);
    }

    private JSONObject serverOrder(String id) throws Exception {
        // Puts the id into the {id} slot of the orderDetail URL and unwraps the data object of the
        // JSON reply.
        String json = HttpUtils.httpGet(Urls.orderDetail.replace("{id}", id), token(), null, "get").json;
        return new JSONObject(json).getJSONObject("data");
    }

    /** The order as the list hands it to the detail screen. */
    private Order order(String id) {
        try {
            // Checked exceptions are rethrown unchecked, so callers can build the order inline as
            // an argument.
            return Utils.fromJson(serverOrder(id).toString(), Order.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
