/*
 * Drives the message and ticket screens with Robolectric against the server set up by
 * ServerTestBase, and reads each ListView's loaded items through the adapter wrapped behind its
 * header. Every test signs in first, and the @After hook clears the static Global.user afterwards.
 * The message test loads, pages, refreshes and cancels pulls on one list by feeding it synthetic
 * touch events, then opens a second message type. The ticket tests cover picking a ticket,
 * cancelling the picker and dimming tickets in the plain list.
 */
package com.kd8341.microshipping.misc;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.ServerTestBase;
import com.kd8341.microshipping.activity.MsgActivity;
import com.kd8341.microshipping.activity.TicketActivity;
import com.kd8341.microshipping.model.Msg;
import com.kd8341.microshipping.model.Ticket;
import com.kd8341.microshipping.util.Global;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import newx.widget.BaseXListAdapter;

import static org.robolectric.Shadows.shadowOf;

public class MsgTicketTest extends ServerTestBase {

    /**
     * All three tests call signIn, and Global.user is static, so clearing it here keeps one test's
     * session from carrying into the next.
     */
    @After
    public void signOut() {
        Global.user = null;
    }

    /**
     * The list has a refresh header, so getAdapter returns a HeaderViewListAdapter; unwrapping it
     * reaches the BaseXListAdapter that holds the loaded items.
     */
    static BaseXListAdapter<?> adapter(ListView lv) {
        return (BaseXListAdapter<?>) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    /**
     * Gives -1 while the adapter has no item list yet, so a waited-for count such as 10 cannot
     * match before the first load arrives.
     */
    static int size(ListView lv) {
        List<?> items = adapter(lv).getItems();
        return items == null ? -1 : items.size();
    }

    /**
     * Builds a one-off event at x 10 and the given y and passes it straight to onTouchEvent, which
     * skips dispatch and parent interception; recycle hands the event back to the pool.
     */
    private static void touch(ListView lv, int action, int y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, 10, y, 0);
        lv.onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void announcementsPageAndRefreshMessagesRecordReadTime() {
        signIn();
        Context ctx = RuntimeEnvironment.getApplication();
        // MsgFragment's "notice" row: type 2
        MsgActivity notices = Robolectric.buildActivity(MsgActivity.class,
                new Intent(ctx, MsgActivity.class).putExtra("type", 2)).setup().get();
        final ListView lv = notices.findViewById(R.id.listView);
        waitFor(() -> size(lv) == 10);
        assertEquals("公告", ((android.widget.TextView) notices.findViewById(R.id.title)).getText().toString());
        // Type 2 loads a first page of 10 notices, and opening the list stores a read time under
        // lastnotice in the kdsp preferences.
        assertNotNull(ctx.getSharedPreferences("kdsp", 0).getString("lastnotice", null));

        // scrolled to the last row: the second page is appended
        ((newx.widget.XListView) lv).onScroll(lv, lv.getCount() - 5, 5, lv.getCount());
        // An onScroll whose visible rows reach the end of the list loads page two, which takes the
        // item count from 10 to 12.
        waitFor(() -> size(lv) == 12);
        assertEquals(12, lv.getCount() - 1);   // header row, no footer once the last page came

        // back at the top, pulled down and released: the first page replaces the list
        ((newx.widget.XListView) lv).onScroll(lv, 0, 5, lv.getCount());
        // DOWN at y 0, a small MOVE to 20, then a MOVE to 3000 pulls the header far past its
        // release point (the later label check proves that), so UP refreshes and the list shrinks
        // back to the first page of 10.
        touch(lv, MotionEvent.ACTION_DOWN, 0);
        touch(lv, MotionEvent.ACTION_MOVE, 20);
        touch(lv, MotionEvent.ACTION_MOVE, 3000);
        touch(lv, MotionEvent.ACTION_UP, 3000);
        waitFor(() -> size(lv) == 10);

        // headerView is a private field of the list widget, read by reflection so the refresh
        // label and the header padding can be checked.
        View header = ReflectionHelpers.getField(lv, "headerView");
        android.widget.TextView text = header.findViewById(R.id.pull_to_refresh_text);

        // pulled open at the top, then a parent takes the gesture over: the header closes
        touch(lv, MotionEvent.ACTION_DOWN, 0);
        touch(lv, MotionEvent.ACTION_MOVE, 20);
        touch(lv, MotionEvent.ACTION_MOVE, 3000);
        assertEquals("松开刷新", text.getText().toString());
        // CANCEL must undo the pull like a release without refreshing: the label returns to the
        // pull text, and a negative top padding means the header is hidden again.
        touch(lv, MotionEvent.ACTION_CANCEL, 3000);
        assertEquals("下拉刷新", text.getText().toString());
        assertTrue(header.getPaddingTop() < 0);

        // a downward drag while the top row is off screen neither pulls nor refreshes
        ((newx.widget.XListView) lv).onScroll(lv, 3, 5, lv.getCount());
        // With row 3 first visible, the header is out of view and these MOVEs come with no DOWN,
        // so no pull starts; label and padding stay as they were after the cancel.
        touch(lv, MotionEvent.ACTION_MOVE, 3000);
        touch(lv, MotionEvent.ACTION_MOVE, 3000);
        touch(lv, MotionEvent.ACTION_UP, 3000);
        assertEquals("下拉刷新", text.getText().toString());
        assertTrue(header.getPaddingTop() < 0);

        // MsgFragment's "msg" row: type 1, the signed-in user's own messages, newest first
        MsgActivity msgs = Robolectric.buildActivity(MsgActivity.class,
                new Intent(ctx, MsgActivity.class).putExtra("type", 1)).setup().get();
        final ListView lv2 = msgs.findViewById(R.id.listView);
        // Type 1 lists the signed-in user's own 5 messages, and item 0 carries the title of the
        // newest one.
        waitFor(() -> size(lv2) == 5);
        assertEquals("订单已被接单", ((Msg) adapter(lv2).getItem(0)).title);
        assertNotNull(ctx.getSharedPreferences("kdsp", 0).getString("lastmsg", null));
        // Opening the message list sets RESULT_OK on the screen, read through its shadow.
        assertEquals(Activity.RESULT_OK, shadowOf(msgs).getResultCode());
    }

    @Test
    public void ticketPickerReturnsTappedTicketAndCancelReturnsNone() {
        signIn();
        Context ctx = RuntimeEnvironment.getApplication();
        // A price extra puts the screen into picking mode; this same intent is reused below for
        // the cancel case.
        Intent pick = new Intent(ctx, TicketActivity.class).putExtra("price", "60");
        TicketActivity a = Robolectric.buildActivity(TicketActivity.class, pick).setup().get();
        final ListView lv = a.findViewById(R.id.listView);
        waitFor(() -> size(lv) == 2);    // only unused tickets whose minimum the price reaches
        View cancel = a.findViewById(R.id.textRight);
        // In picking mode the right-hand title button is shown as the way to cancel.
        assertEquals(View.VISIBLE, cancel.getVisibility());
        // Adapter item 1 sits at list position 2, one past the refresh header row, so the ticket
        // returned by the click must be this one.
        Ticket second = (Ticket) adapter(lv).getItem(1);
        lv.performItemClick(null, 2, 0);  // row 2 under the refresh header
        ShadowActivity sa = shadowOf(a);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, sa.getResultCode());
        assertEquals(second.id, ((Ticket) sa.getResultIntent().getSerializableExtra("ticket")).id);
        // The picked ticket comes back as a Serializable extra in the result intent, with used 0.
        assertEquals(0, ((Ticket) sa.getResultIntent().getSerializableExtra("ticket")).used);

        // A fresh screen is built from the same intent; tapping the right button finishes it with
        // RESULT_CANCELED and no result intent.
        TicketActivity b = Robolectric.buildActivity(TicketActivity.class, pick).setup().get();
        b.findViewById(R.id.textRight).performClick();
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
        assertNull(shadowOf(b).getResultIntent());
    }

    @Test
    public void ticketListDimsUsedAndExpiredTickets() {
        signIn();
        // MyFragment's "ticket" row: no extras
        TicketActivity a = Robolectric.buildActivity(TicketActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TicketActivity.class)).setup().get();
        final ListView lv = a.findViewById(R.id.listView);
        waitFor(() -> size(lv) == 4);
        // Without extras the screen is a plain list of all 4 tickets, and the cancel button stays
        // hidden.
        assertEquals(View.GONE, a.findViewById(R.id.textRight).getVisibility());
        int dimmed = 0;
        for (int i = 0; i < 4; i++) {
            Ticket t = (Ticket) adapter(lv).getItem(i);
            // getView with no convertView builds each row afresh, so its alpha is the one set for
            // this item: 0.5 when used is non-zero, otherwise 1.
            View row = adapter(lv).getView(i, null, lv);
            assertEquals("ticket " + t.id, t.used != 0 ? 0.5f : 1f, row.getAlpha(), 0.001);
            dimmed += t.used != 0 ? 1 : 0;
        }
        assertEquals(2, dimmed);   // one used, one expired
    }
}
